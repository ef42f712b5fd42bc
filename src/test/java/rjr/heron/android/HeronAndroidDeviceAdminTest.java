/*
 * Checks that finishing profile provisioning first names the managed profile and then enables it.
 * It does this by recording the calls that HeronAndroidDeviceAdmin makes on the
 * DevicePolicyManager's internal service.
 */
package rjr.heron.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.app.admin.IDevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HeronAndroidDeviceAdminTest
{
    @Test
    public void provisioningNamesAndEnablesTheProfile()
    {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName admin = HeronAndroidDeviceAdmin.getComponentName(app);
        assertEquals(new ComponentName("rjr.heron.android", "rjr.heron.android.HeronAndroidDeviceAdmin"), admin);

        // Robolectric's policy service drops these calls, so a recording one stands in its place.
        DevicePolicyManager dpm = (DevicePolicyManager)app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setProfileOwner(admin);
        List<List<Object>> received = new ArrayList<>();
        // The proxy logs each method name with its arguments and returns null for every method.
        // That only suits void methods, such as the two expected here; a method returning a
        // primitive would throw NullPointerException on unboxing.
        ReflectionHelpers.setField(dpm, "mService", Proxy.newProxyInstance(IDevicePolicyManager.class.getClassLoader(), new Class<?>[] {IDevicePolicyManager.class}, (proxy, method, args) -> {
            received.add(Arrays.asList(method.getName(), Arrays.asList(args)));
            return null;
        }));

        new HeronAndroidDeviceAdmin().onProfileProvisioningComplete(app, new Intent(DeviceAdminReceiver.ACTION_PROFILE_PROVISIONING_COMPLETE));

        // Order matters: the name must be set before the profile is enabled, and any extra call on
        // the service would also fail the comparison.
        assertEquals(Arrays.asList(Arrays.asList("setProfileName", Arrays.asList(admin, "HeronAndroid Profile")), Arrays.asList("setProfileEnabled", Arrays.asList(admin))), received);
    }
}
