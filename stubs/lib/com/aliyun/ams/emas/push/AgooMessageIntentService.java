// Stand-in for the Aliyun push SDK (not served): the service that takes push intents. There is
// no push channel here, so a started intent is taken and the service stops when idle.
// Own code written from the callers (DispatchHandler).
package com.aliyun.ams.emas.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AgooMessageIntentService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
