/*
 * A service with no behaviour of its own; onBind returns null, so clients cannot bind to it.
 */
package com.ralneria.zz.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class AlarmService2 extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
