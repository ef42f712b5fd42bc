/*
 * Stand-in for Qt for Android's QtService, which no registry serves: a plain Service that binds
 * nothing, so that HeronAndroidService runs without the Qt app around it.
 */
package org.qtproject.qt5.android.bindings;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class QtService extends Service
{
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
