/*
 * Exercises HeronAndroidService's static entry points under Robolectric. It covers starting and
 * stopping the service through the application, its sticky start result and the foreground
 * notification it posts. It also checks that a sound plays only once the SoundPool reports the
 * file loaded.
 */
package rjr.heron.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.SoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HeronAndroidServiceTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void serviceRunsInTheForegroundWithItsNotification()
    {
        HeronAndroidService.startMyService(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, HeronAndroidService.class), started.getComponent());

        HeronAndroidService service = Robolectric.buildService(HeronAndroidService.class, started).create().get();
        // START_STICKY asks the system to recreate the service after it is killed; flags 0 and
        // start id 1 mimic a plain first start.
        assertEquals(Service.START_STICKY, service.onStartCommand(started, 0, 1));

        // startForeground is static and takes no service, so it runs after create, and the
        // notification is read back from the created service's shadow.
        HeronAndroidService.startForeground();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("HERON_SERVICE", notification.getChannelId());
        assertEquals(R.drawable.ic_stat_notify, notification.getSmallIcon().getResId());
        assertEquals("Heron Service", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(new ComponentName(app, HeronAndroid.class), tap.getComponent());
        // Tapping the notification must open HeronAndroid with an empty command string, not with
        // the extra absent.
        assertEquals("", tap.getStringExtra("HERON_SVCCOMMAND"));

        HeronAndroidService.stopMyService(app);
        assertEquals(new ComponentName(app, HeronAndroidService.class), shadowOf(app).getNextStoppedService().getComponent());
    }

    @Test
    public void soundPlaysOnceLoaded()
    {
        // The service is created before the static sound call, and the pool is then fetched from
        // the service's static soundPool field.
        Robolectric.buildService(HeronAndroidService.class).create();
        HeronAndroidService.sound("/sdcard/beep.wav");
        SoundPool pool = ReflectionHelpers.getStaticField(HeronAndroidService.class, "soundPool");
        assertFalse(shadowOf(pool).wasPathPlayed("/sdcard/beep.wav"));

        // Nothing plays until the pool reports a successful load; after that, exactly one playback
        // must follow.
        shadowOf(pool).notifyPathLoaded("/sdcard/beep.wav", true);

        assertEquals(1, shadowOf(pool).getPathPlaybacks("/sdcard/beep.wav").size());
    }
}
