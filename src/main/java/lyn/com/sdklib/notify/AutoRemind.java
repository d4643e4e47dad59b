/*
 * Schedules and cancels a reminder alarm that broadcasts to NotifyReceive, and stores the reminder
 * settings. init checks an HH:MM string, arms a repeating RTC_WAKEUP alarm for the next such time
 * or cancels it, and saves the settings; cancelRemind removes the alarm; remind arms a daily
 * alarm from a Calendar, or cancels it, depending on type. Settings are written through SDCard
 * under four REMIND_* keys, with the same APP_DATA_FILE meta-data lookup as the store name, and
 * takeRemindContent reads them back as a map that BusiService uses to re-arm the alarm. Every
 * alarm uses the same action, receiver and request code 0, so each call replaces or cancels one
 * shared PendingIntent.
 */
package lyn.com.sdklib.notify;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lyn.com.sdklib.Metaes;
import lyn.com.sdklib.SDCard;

/**
 * 自动提醒
 */
public class AutoRemind {

    /**
     * 保存提醒的信息
     * @param ctx 上下文
     * @param open 开启/关闭
     * @param time 时间
     * @param title 标题
     * @param msg 提醒的内容
     */
    public static void saveRemindContent(Context ctx,boolean open, String time,String title, String msg) {
        PackageManager packageManager = ctx.getApplicationContext().getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(ctx.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            // Settings are written only when the manifest meta-data bundle exists; otherwise the
            // call does nothing.
            if (applicationInfo != null && applicationInfo.metaData != null) {
                //保存状态
                SDCard.putString("REMIND_STATE",""+open,ctx, Metaes.getString(applicationInfo, "APP_DATA_FILE"));
                SDCard.putString("REMIND_TIME", time, ctx, Metaes.getString(applicationInfo, "APP_DATA_FILE"));
                SDCard.putString("REMIND_TITLE", title, ctx, Metaes.getString(applicationInfo, "APP_DATA_FILE"));
                SDCard.putString("REMIND_CONTENT", msg, ctx, Metaes.getString(applicationInfo, "APP_DATA_FILE"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only logged, and nothing is saved.
            e.printStackTrace();
        }
    }

    /**
     * 取自动提醒的信息
     * @param ctx 上下文
     * @return 提醒信息，取不到时为null
     */
    public static Map<String,String> takeRemindContent(Context ctx) {
        PackageManager packageManager = ctx.getApplicationContext().getPackageManager();
        ApplicationInfo applicationInfo;
        // map stays null when the package lookup fails or there is no meta-data, so callers get
        // null rather than an empty map.
        Map<String,String> map = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(ctx.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                map = new HashMap<>();
                String state = SDCard.getString("REMIND_STATE", ctx, Metaes.getString(applicationInfo, "APP_DATA_FILE"));
                String time = SDCard.getString("REMIND_TIME", ctx, Metaes.getString(applicationInfo, "APP_DATA_FILE"));
                String title = SDCard.getString("REMIND_TITLE", ctx, Metaes.getString(applicationInfo, "APP_DATA_FILE"));
                String content = SDCard.getString("REMIND_CONTENT", ctx, Metaes.getString(applicationInfo, "APP_DATA_FILE"));
                map.put("REMIND_STATE",state);
                map.put("REMIND_TIME", time);
                map.put("REMIND_TITLE", title);
                map.put("REMIND_CONTENT", content);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 取消提醒
     * @param ctx 上下文
     */
    public static void cancelRemind(Context ctx){
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ctx.getApplicationContext(), NotifyReceive.class);
        intent.setAction("lyn.com.sdklib.notify.action.remind");
        // Uses the same action, receiver class and request code 0 as init and remind. Extras play
        // no part in PendingIntent matching, so this matches their alarm even without title and
        // message.
        PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, intent, 0);
        //取消定时任务
        am.cancel(sender);
    }

    /**
     * 启动自定义提醒
     * @param open 开启/关闭
     * @param ctx 上下文
     * @param time 比如定在10：00 写10:00
     * @param title 标题
     * @param msg 提醒内容
     */
    public static void init(boolean open,Context ctx, String time,String title, String msg){
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // Only exactly two digits, a colon and two more digits pass: "10:00" passes, while "9:00"
        // fails and returns without touching any alarm. Digit ranges are not checked.
        if (!checkTime(time)){
            Log.w("AutoRemind","time is wrong--->"+time);
            return;
        }
        //自定义时间提醒
        Intent intent = new Intent(ctx.getApplicationContext(), NotifyReceive.class);
        intent.setAction("lyn.com.sdklib.notify.action.remind");
        intent.putExtra("lyn.com.sdklib_NOTIFICATION_TITLE",title);
        intent.putExtra("lyn.com.sdklib_NOTIFICATION_MESSAGE", msg);
        PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (!open){
            // Closing goes through cancelRemind, which builds its own matching PendingIntent.
            cancelRemind(ctx);
        }else{
            // The start is today at the given hour and minute, and the seconds and milliseconds
            // stay those of now. For example, at 09:30:15 with "10:00", the first alarm is
            // 10:00:15 today. A time already past today starts tomorrow.
            Calendar date = Calendar.getInstance();
            String[] hourMinute = time.split(":");
            date.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute[0]));
            date.set(Calendar.MINUTE, Integer.parseInt(hourMinute[1]));
            if(date.before(Calendar.getInstance())) date.add(Calendar.DAY_OF_MONTH,1);
            long timestamp = date.getTimeInMillis();
            am.setRepeating(AlarmManager.RTC_WAKEUP, timestamp, AlarmManager.INTERVAL_DAY, sender);
        }
        //保存提醒内容
        saveRemindContent(ctx,open,time,title,msg);
    }

    /**
     * Arms or cancels the same shared reminder from a Calendar: a type of 10 or more cancels, and
     * lower values arm a daily alarm. time is read only on the arming path.
     */
    public static void remind(int type,Context ctx,Calendar time,String title, String msg) {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ctx.getApplicationContext(), NotifyReceive.class);
        intent.setAction("lyn.com.sdklib.notify.action.remind");
        intent.putExtra("lyn.com.sdklib_NOTIFICATION_TITLE", title);
        intent.putExtra("lyn.com.sdklib_NOTIFICATION_MESSAGE", msg);
        PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (type >= 10) {
            // 取消定时任务
            am.cancel(sender);
        } else {
            long timestamp = time.getTimeInMillis();
            am.setRepeating(AlarmManager.RTC_WAKEUP, timestamp, AlarmManager.INTERVAL_DAY, sender);
        }
    }

    /**
     * matches() must cover the whole string, so "10:00am" fails. A null time throws from matcher.
     */
    private static boolean checkTime(String time){
        String regEx = "[0-9]{2}:[0-9]{2}";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(time);
        return matcher.matches();
    }
}
