/*
 * Drives AlarmBroadcastReceiver.onReceive directly three times and checks what each call leaves
 * behind. The first must start HeronAndroidService with a wake-lock extra and schedule one wake-up
 * alarm back to the receiver. The second must replace that alarm rather than add another. The
 * third goes through a context whose startService throws, and it must return normally with the
 * receiver's screen wake lock released.
 */
package rjr.heron.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.PowerManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AlarmBroadcastReceiverTest
{
    @Test
    public void alarmStartsTheServiceWakefullyAndSchedulesTheNext()
    {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager)app.getSystemService(Context.ALARM_SERVICE));
        // The time is taken before onReceive so the alarm can be bounded on both sides: a trigger
        // 60000 ms after the call must fall between now plus 60000 and the time after the call
        // plus 60000.
        long now = System.currentTimeMillis();

        new AlarmBroadcastReceiver().onReceive(app, new Intent(app, AlarmBroadcastReceiver.class));

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, HeronAndroidService.class), started.getComponent());
        assertTrue(started.hasExtra("android.support.content.wakelockid"));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).type);
        assertTrue(scheduled.get(0).triggerAtTime >= now + 60000 && scheduled.get(0).triggerAtTime <= System.currentTimeMillis() + 60000);
        assertEquals(new ComponentName(app, AlarmBroadcastReceiver.class), shadowOf(scheduled.get(0).operation).getSavedIntent().getComponent());

        // The same receiver intent yields the same PendingIntent, so this alarm replaces the first
        // and the count stays at one instead of two.
        new AlarmBroadcastReceiver().onReceive(app, new Intent(app, AlarmBroadcastReceiver.class));

        assertEquals(1, alarms.getScheduledAlarms().size());

        // A refused service start still lets the screen lock go.
        new AlarmBroadcastReceiver().onReceive(new ContextWrapper(app)
        {
            @Override
            public ComponentName startService(Intent service)
            {
                throw new IllegalStateException("Not allowed to start service");
            }
        }, new Intent(app, AlarmBroadcastReceiver.class));

        // screenWakeLock is a private static field, so it is read by reflection. Reaching this
        // line at all means onReceive did not let the IllegalStateException escape.
        assertFalse(((PowerManager.WakeLock)ReflectionHelpers.getStaticField(AlarmBroadcastReceiver.class, "screenWakeLock")).isHeld());
    }
}
