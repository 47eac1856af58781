package com.AlnoLix.statussaver.status.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the "RestartService" broadcast that FileObserverService sends when it is destroyed or
 * its task is removed while the "service" setting is "on", and starts the service again with its
 * start action.
 */
public class RestartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, FileObserverService.class);
        serviceIntent.setAction("foregroundservice.action.startforeground");
        context.startService(serviceIntent);
    }
}
