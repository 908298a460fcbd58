/*
 * On a broadcast, starts both the notification worker and the notification service, but only when
 * Configuration.isConnectedMENOS returns true; otherwise the broadcast is ignored.
 */
package com.symedor.signply.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.symedor.signply.Configuration.Configuration;
import com.symedor.signply.Service.Service;
import com.symedor.signply.Worker.Worker;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Configuration.isConnectedMENOS(context)) {
            Worker.runNotificationWorker(context);
            Service.runNotificationService(context);
        }
    }
}
