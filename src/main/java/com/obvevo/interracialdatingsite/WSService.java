/*
 * Runs as an unbound service that builds the Melon and Cayir client wrappers in onCreate and calls
 * onStart on both for each start request. Android runs onCreate before onStartCommand, so the
 * wrappers exist when used. START_STICKY asks the system to restart the service after it is
 * killed.
 */
package com.obvevo.interracialdatingsite;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WSService extends Service {
    private MelonClientWrapper mMelonClientWrapper = null;
    private CayirClientWrapper mCayirClientWrapper = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mMelonClientWrapper.onStart();
        mCayirClientWrapper.onStart();
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mMelonClientWrapper = new MelonClientWrapper(WSService.this);
        mCayirClientWrapper = new CayirClientWrapper(WSService.this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
