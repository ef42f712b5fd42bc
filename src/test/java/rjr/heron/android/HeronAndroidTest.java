/*
 * Runs the HeronAndroid activity under Robolectric against the com.symbol.scanning classes and the
 * ShadowJavaNatives recorder. It checks the scanner handling, the key and lifecycle messages sent
 * to the native side, wake locks, screen, battery, alarms, ping, clock setting, dialogs, sound and
 * APK install. Native calls are compared as the ordered list in ShadowJavaNatives.calls. That list
 * is static and shared, so it is emptied after each setup.
 */
package rjr.heron.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;

import com.symbol.scanning.ScanDataCollection;
import com.symbol.scanning.ScannerConfig;
import com.symbol.scanning.StatusData;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HeronAndroidTest
{
    private ActivityController<HeronAndroid> controller;
    private HeronAndroid activity;

    @Before
    public void launch()
    {
        // setup runs create, start and resume, so the scanner is already enabled and configured
        // when a test begins.
        controller = Robolectric.buildActivity(HeronAndroid.class).setup();
        activity = controller.get();
        // Cleared after setup so that native calls made during launch don't appear in any test's
        // expected list.
        ShadowJavaNatives.calls.clear();
    }

    /**
     * Builds a call in the shape ShadowJavaNatives records, name first and then arguments, so
     * whole lists compare with equals.
     */
    private static List<Object> call(Object... call)
    {
        return Arrays.asList(call);
    }

    private ComponentName heronAndroid()
    {
        return new ComponentName(activity, HeronAndroid.class);
    }

    private List<Object> listeners(String kind)
    {
        // Reads the Scanner's private dataListeners or statusListeners list by reflection; kind
        // must be data or status.
        return ReflectionHelpers.getField(activity.mScanner, kind + "Listeners");
    }

    @Test
    public void launchEnablesAndConfiguresTheScannerAndMaxesTheVolume()
    {
        assertTrue(activity.mScanner.isEnable());
        // The i2of5 decoder must be enabled with lengths 1 to 20, LED feedback on and a beamTimer
        // of 10000.
        ScannerConfig config = activity.mScanner.getConfig();
        assertEquals(1, config.decoderParams.i2of5.length1);
        assertEquals(20, config.decoderParams.i2of5.length2);
        assertTrue(config.decoderParams.i2of5.enabled);
        assertTrue(config.scanParams.decodeLEDFeedback);
        assertEquals(10000, config.readerParams.readerSpecific.laserSpecific.beamTimer);

        AudioManager audio = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void scanSendsTheLastItemOrNothing()
    {
        // Only the last item of a multi-item decode is sent, so 111 is dropped; an empty decode
        // still sends scanRead, with an empty string.
        activity.mDataListener.onData(new ScanDataCollection(Arrays.asList(new ScanDataCollection.ScanData("111"), new ScanDataCollection.ScanData("222"))));
        activity.mDataListener.onData(new ScanDataCollection(Collections.<ScanDataCollection.ScanData>emptyList()));

        assertEquals(Arrays.asList(call("scanRead", "222"), call("scanRead", "")), ShadowJavaNatives.calls);
    }

    @Test
    public void handsfreeReadGoesOnUntilCancelled() throws Exception
    {
        // With the scanner enabled, read reports SCANNING to the status listener, so both flags
        // end up true.
        HeronAndroid.handsfreeRead();
        assertTrue(activity.canDecode);
        assertTrue(activity.isScanning);

        // With isScanning forced off, an IDLE report must set it back on while canDecode holds.
        activity.isScanning = false;
        activity.mStatusListener.onStatus(new StatusData(StatusData.ScannerStates.IDLE));
        assertTrue(activity.isScanning);

        // cancelRead also reports IDLE, but with canDecode cleared that report must not set
        // isScanning again.
        activity.isScanning = false;
        HeronAndroid.cancelRead();
        assertFalse(activity.canDecode);
        assertFalse(activity.isScanning);
    }

    @Test
    public void handsfreeReadOnADisabledScannerEnablesItAgain()
    {
        // On a disabled scanner, read throws ScannerException; the activity is expected to
        // re-enable the scanner but leave canDecode false.
        activity.mScanner.disable();

        HeronAndroid.handsfreeRead();

        assertTrue(activity.mScanner.isEnable());
        assertFalse(activity.canDecode);
    }

    @Test
    public void pauseReleasesTheScannerAndResumeTakesItBack()
    {
        ScannerConfig config = activity.mScannerConfig;

        controller.pause();
        assertFalse(activity.mScanner.isEnable());
        assertTrue(listeners("data").isEmpty());
        assertTrue(listeners("status").isEmpty());

        controller.resume();
        assertTrue(activity.mScanner.isEnable());
        // After pause and resume there must be exactly one of each listener, and getConfig must
        // return the same config object kept before the pause.
        assertEquals(Collections.singletonList(activity.mDataListener), listeners("data"));
        assertEquals(Collections.singletonList(activity.mStatusListener), listeners("status"));
        assertSame(config, activity.mScanner.getConfig());
    }

    @Test
    public void triggerKeysAreConsumedAndSent()
    {
        // Key code 103 is consumed on both down and up, and isKeyDown follows it. Volume up is
        // passed on with false and sends nothing native.
        assertTrue(activity.onKeyDown(103, new KeyEvent(KeyEvent.ACTION_DOWN, 103)));
        assertTrue(HeronAndroid.isKeyDown());
        assertTrue(activity.onKeyUp(103, new KeyEvent(KeyEvent.ACTION_UP, 103)));
        assertFalse(HeronAndroid.isKeyDown());
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        assertEquals(Arrays.asList(call("keyTriggerState", true), call("keyTriggerState", false)), ShadowJavaNatives.calls);
    }

    @Test
    public void leavingTellsWhetherHomeAndUsageAccessAreOurs()
    {
        // With Robolectric's defaults the first userLeaving must send onPause(true, true); pause
        // itself sends nothing, and resume sends onResume.
        controller.userLeaving();
        controller.pause().resume();

        ResolveInfo otherHome = new ResolveInfo();
        otherHome.activityInfo = new ActivityInfo();
        otherHome.activityInfo.packageName = "other.launcher";
        otherHome.activityInfo.name = "other.launcher.Home";
        // Pointing HOME at another package and setting usage stats to MODE_IGNORED must turn both
        // flags false, as isLauncherDefault and isUsageDataAccess compute them.
        shadowOf(activity.getPackageManager()).setResolveInfosForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), Collections.singletonList(otherHome));
        shadowOf((AppOpsManager)activity.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        controller.userLeaving();

        assertEquals(Arrays.asList(call("onPause", true, true), call("onResume"), call("onPause", false, false)), ShadowJavaNatives.calls);
    }

    @Test
    public void serviceCommandReachesTheActivity()
    {
        HeronAndroidService service = Robolectric.buildService(HeronAndroidService.class).create().get();
        HeronAndroidService.sendCommandToActivity(service, "scan", "12");
        Intent sent = shadowOf(service).getNextStartedActivity();
        assertEquals(heronAndroid(), sent.getComponent());

        // The service's intent must give exactly one getSvcCommand, in which the command and the
        // argument each follow a backspace character and a final backspace closes the string; the
        // plain intent after it sends nothing.
        controller.newIntent(sent);
        controller.newIntent(new Intent(activity, HeronAndroid.class));

        assertEquals(Collections.singletonList(call("getSvcCommand", "\bscan\b12\b")), ShadowJavaNatives.calls);
    }

    @Test
    public void wakeLockIsHeldOnceAndReleased()
    {
        // Two acquires followed by one release leave the lock free, so a second acquire must not
        // stack on a lock already held.
        HeronAndroid.cpuonAcquire();
        HeronAndroid.cpuonAcquire();
        PowerManager.WakeLock lock = ReflectionHelpers.getStaticField(HeronAndroid.class, "m_wakeLock");
        assertTrue(lock.isHeld());

        // The service keeps its own lock in a separate static field, which releasing the
        // activity's lock must not touch; that lock is released at the end so it is not left held.
        Robolectric.buildService(HeronAndroidService.class).create();
        HeronAndroidService.cpuonAcquire();
        HeronAndroid.cpuonRelease();

        assertFalse(lock.isHeld());
        assertTrue(((PowerManager.WakeLock)ReflectionHelpers.getStaticField(HeronAndroidService.class, "m_wakeLock")).isHeld());
        HeronAndroidService.cpuonRelease();
    }

    @Test
    public void brightnessDown() throws Exception
    {
        // brightnessDown must set the system brightness to 1 and the window brightness to 0.2,
        // then start HeronAndroid again.
        HeronAndroid.brightnessDown();

        assertEquals(1, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0);
        assertEquals(heronAndroid(), shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void batteryGivesTheChargeInPercent()
    {
        // A sticky broadcast with level 40 out of scale 50 must give 40 / 50 = 80 percent.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 50));

        assertEquals(80, HeronAndroid.getBattery());
    }

    @Test
    public void selfRestartSchedulesTheActivity()
    {
        long now = System.currentTimeMillis();
        HeronAndroid.selfRestart();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager)activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        // The alarm must fire 20000 ms after the call as a plain RTC alarm, with no wake-up, that
        // opens HeronAndroid.
        assertTrue(alarm.triggerAtTime >= now + 20000 && alarm.triggerAtTime <= System.currentTimeMillis() + 20000);
        assertTrue(shadowOf(alarm.operation).isActivity());
        assertEquals(heronAndroid(), shadowOf(alarm.operation).getSavedIntent().getComponent());
    }

    @Test
    public void pingNeedsTheServerToSpeak() throws Exception
    {
        // Port 0 lets the OS pick free ports. The silent server never calls accept, yet the OS can
        // still complete the connection from its backlog, so ping must not count a connection
        // alone; the speaking server writes one byte.
        try (ServerSocket speaking = new ServerSocket(0); ServerSocket silent = new ServerSocket(0))
        {
            new Thread(() -> {
                try (Socket s = speaking.accept(); OutputStream out = s.getOutputStream())
                {
                    out.write('!');
                }
                catch (Exception ignored)
                {
                }
            }).start();
            assertTrue(HeronAndroid.ping("127.0.0.1", speaking.getLocalPort()));
            assertFalse(HeronAndroid.ping("127.0.0.1", silent.getLocalPort()));
        }

        // Once closed, the port has nothing listening, so the connection is refused and ping gives
        // false.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        assertFalse(HeronAndroid.ping("127.0.0.1", closed.getLocalPort()));
    }

    @Test
    public void setDateTimeRunsSuInUtcAndPicksTheZone() throws Exception
    {
        // su's arguments are read back, one line per call, from the file named by SU_LOG. The file
        // is deleted first so lines from earlier runs don't count. SU_LOG must be set, or new File
        // throws.
        File log = new File(System.getenv("SU_LOG"));
        log.delete();
        // Restored in finally, since setDateTimeUTC changes the JVM's default zone for every later
        // test.
        TimeZone before = TimeZone.getDefault();
        try
        {
            // The JVM's first ID for +2 h is the legacy "ART", which AlarmManager refuses; for +1 h
            // it is an Olson ID, as every ID is on a device.
            HeronAndroid.setDateTimeUTC(2026, 12, 17, 10, 30, 0, "+0100", "+0100");
            // 10:30 at +0100 is written as 09:30 UTC, and the zone becomes the first ID the JVM
            // lists for +1 h.
            assertEquals(TimeZone.getAvailableIDs(3600000)[0], TimeZone.getDefault().getID());

            // With +2 the zone falls back to UTC and no date command is written, so four calls
            // leave only three log lines.
            HeronAndroid.setDateTimeUTC(2026, 12, 17, 10, 30, 0, "+2", "+2");
            assertEquals("UTC", TimeZone.getDefault().getID());

            HeronAndroid.setDateTimeUTC(2026, 12, 17, 10, 30, 0, "-0300", "-0300");

            // The hour carries into the next day, and the zone takes utcs's own sign.
            HeronAndroid.setDateTimeUTC(2026, 12, 31, 22, 30, 0, "-0300", "+0100");
            // The date uses the first offset and the zone the second: 22:30 on 31 December at
            // -0300 is 01:30 UTC on 1 January 2027, and the zone is set from +0100.
            assertEquals(TimeZone.getAvailableIDs(3600000)[0], TimeZone.getDefault().getID());

            // Each date reaches su as -c date -s with yyyyMMdd.HHmmss; the -0300 call at 10:30
            // gives 13:30.
            assertEquals(Arrays.asList("-c date -s 20261217.093000", "-c date -s 20261217.133000", "-c date -s 20270101.013000"), Files.readAllLines(log.toPath()));
        }
        finally
        {
            TimeZone.setDefault(before);
        }
    }

    @Test
    public void orientationIsLockedAndUnlocked()
    {
        HeronAndroid.lockOrientationLandscape();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        HeronAndroid.lockOrientationPortrait();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        HeronAndroid.unlockOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void alertCannotBeCancelled()
    {
        HeronAndroid.showAlertDialog("Erro", "Sem conexão");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Erro", shadowOf(dialog).getTitle().toString());
        assertEquals("Sem conexão", shadowOf(dialog).getMessage().toString());
        // The dialog must show at once and not be cancelable, so the back key can't dismiss it.
        assertFalse(((ShadowDialog)shadowOf(dialog)).isCancelable());
    }

    /**
     * Records each sound ID passed to unload and always reports success; everything else keeps
     * ShadowSoundPool's behaviour, and only the test that names it in Config gets it.
     */
    @Implements(SoundPool.class)
    public static class ShadowUnloadingSoundPool extends ShadowSoundPool
    {
        final List<Integer> unloaded = new ArrayList<>();

        @Implementation
        protected boolean unload(int soundID)
        {
            return unloaded.add(soundID);
        }
    }

    @Test
    @Config(shadows = ShadowUnloadingSoundPool.class)
    public void soundPlaysOnceLoadedAndIsUnloaded()
    {
        HeronAndroid.sound("/sdcard/beep.wav");
        SoundPool pool = ReflectionHelpers.getStaticField(HeronAndroid.class, "soundPool");
        assertFalse(shadowOf(pool).wasPathPlayed("/sdcard/beep.wav"));

        shadowOf(pool).notifyPathLoaded("/sdcard/beep.wav", true);

        List<ShadowSoundPool.Playback> playbacks = shadowOf(pool).getPathPlaybacks("/sdcard/beep.wav");
        assertEquals(1, playbacks.size());
        // The ID that played must be unloaded exactly once, right after playback.
        assertEquals(Arrays.asList(playbacks.get(0).soundId), ((ShadowUnloadingSoundPool)Shadow.extract(pool)).unloaded);
    }

    @Test
    public void installAppHandsTheApkThroughTheProvider() throws Exception
    {
        // The APK must lie under the app's files directory for the provider to map it to a content
        // URI.
        File apk = new File(activity.getFilesDir(), "update.apk");
        apk.createNewFile();

        HeronAndroid.installApp(apk.getPath());

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // files/update.apk in the URI mirrors the file's place under getFilesDir, and the read
        // grant lets the installer open it.
        assertEquals(Uri.parse("content://rjr.heron.android.provider/files/update.apk"), intent.getData());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // A path outside the files directory, such as /proc/version, must be refused with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> HeronAndroid.installApp("/proc/version"));
    }
}
