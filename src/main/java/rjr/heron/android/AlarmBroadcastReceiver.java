/*
 * On each broadcast, turns the screen on with a dim wake lock, starts HeronAndroidService through
 * the wakeful-receiver helper, releases the lock, and then calls
 * HeronAndroidUtils.startAlarmManager. The wake lock is created once and reused by later
 * broadcasts.
 */
package rjr.heron.android;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;

public class AlarmBroadcastReceiver extends WakefulBroadcastReceiver
{
    /**
     * Static, so it is created lazily on the first broadcast and kept for every later one.
     */
    private static PowerManager.WakeLock screenWakeLock = null;

    /**
     * Atualiza alarme
     */

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            if (screenWakeLock == null)
            {
                screenWakeLock = ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "ScreenLock tag from AlarmListener");
            }
            screenWakeLock.acquire();

            try
            {
                startWakefulService (context, new Intent (context, HeronAndroidService.class));
            }
            finally
            {
                // Being in the finally, the release also happens when starting the service throws.
                if (screenWakeLock != null)
                    screenWakeLock.release ();
            }
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }

        // Placed after the outer try, so it still runs when acquiring the lock or starting the
        // service fails.
        HeronAndroidUtils.startAlarmManager(context);
    }
}
