/*
 * Each start of this service reloads the saved reminder and re-arms or cancels it through
 * AutoRemind.init. The service also restarts itself: onDestroy starts it again and sends the
 * restart broadcast to NotifyReceive, which starts it too.
 */
package lyn.com.sdklib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.Map;

import lyn.com.sdklib.notify.AutoRemind;
import lyn.com.sdklib.notify.NotifyReceive;

public class BusiService extends Service {

    String TAG = "BusiService";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG,"onCreate");
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        Intent i = new Intent(this,BusiService.class);
        i.setAction("lyn.com.sdklib.notify.action.restart.service");
        startService(i);
        Intent restartBroadcast = new Intent(getApplicationContext(), NotifyReceive.class);
        restartBroadcast.setAction("lyn.com.sdklib.notify.action.restart.service");
        sendBroadcast(restartBroadcast);
        super.onDestroy();
        Log.i(TAG,"onDestroy");

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG,"onStartCommand");
        Map<String,String> remindMap = AutoRemind.takeRemindContent(this);
        //取到状态
        boolean state = Boolean.parseBoolean(remindMap.get("REMIND_STATE"));
        AutoRemind.init(state,this,remindMap.get("REMIND_TIME"), remindMap.get("REMIND_TITLE"), remindMap.get("REMIND_CONTENT"));
        // START_STICKY asks the system to recreate the service after it is killed. The intent is
        // never read here.
        return START_STICKY;
    }
}
