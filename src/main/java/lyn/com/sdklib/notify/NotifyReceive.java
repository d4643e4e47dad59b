/*
 * Handles three kinds of broadcast. The reminder alarm set by AutoRemind may post a notification.
 * The restart action and the unlock and boot broadcasts all start BusiService with the restart
 * action, so it re-reads and re-arms the saved reminder. Tapping the notification opens the
 * activity class named in Constants, in this app's own package.
 */
package lyn.com.sdklib.notify;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.List;

import lyn.com.sdklib.R;
import lyn.com.sdklib.service.BusiService;

/**
 * 推送接收广播
 *
 */
public class NotifyReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        Log.i("NotifyReceive",action);
        if ("lyn.com.sdklib.notify.action.remind".equals(action)){
            String title = intent.getStringExtra("lyn.com.sdklib_NOTIFICATION_TITLE");
            String msg = intent.getStringExtra("lyn.com.sdklib_NOTIFICATION_MESSAGE");
            // isRunning returns true when the top task belongs to this package. The notification
            // is therefore posted only when another app's activity is on top, or when no task is
            // reported.
            if (!isRunning(context)){
                //你做提醒的地方
                show(context,title,msg,title);
            }
        } else if ("lyn.com.sdklib.notify.action.restart.service".equals(action)){
            Intent i = new Intent(context,BusiService.class);
            i.setAction("lyn.com.sdklib.notify.action.restart.service");
            context.startService(i);
        } else if (Intent.ACTION_USER_PRESENT.equals(action) || Intent.ACTION_BOOT_COMPLETED.equals(action)){
            //解锁  开机自启动广播
            Intent i = new Intent(context,BusiService.class);
            i.setAction("lyn.com.sdklib.notify.action.restart.service");
            context.startService(i);
        }
    }

    /**
     * Builds an auto-cancelling notification whose tap opens the main activity; the caller passes
     * the title again as ticker text.
     */
    private void show(Context ctx,String title, String message, String ticker) {
        //公共的样式
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx);
        mBuilder.setAutoCancel(true)
                .setSmallIcon(R.drawable.msg)
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(ticker);
        //指定的意图
        Intent resultIntent = new Intent();
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName comp = new ComponentName(ctx.getPackageName(), Constants.MAIN_ACTIVITY_CLASSNAME);
        resultIntent.setComponent(comp);
        resultIntent.setAction(Intent.ACTION_MAIN);
        //目标活动已在栈顶时不再新建实例
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification
        // and updates it in place.
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 100 makes each new reminder replace the notification still shown from the
        // last one.
        nm.notify(100, mBuilder.build());
    }


    private boolean isRunning(Context context){
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // 获得当前运行的task(任务)
        List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(1);
        // getRunningTasks(1) yields at most one entry, and an empty list is treated as false.
        if (!taskInfoList.isEmpty()) {
            ComponentName topActivity = taskInfoList.get(0).topActivity;
            // 打印当前的activity
            Log.i("topActivity",topActivity.getPackageName());
            if(topActivity.getPackageName().equals(context.getApplicationContext().getPackageName())){
                Log.i("NotifyReceive","isRunning");
                return true;
            }
        }
        return false;
    }
}
