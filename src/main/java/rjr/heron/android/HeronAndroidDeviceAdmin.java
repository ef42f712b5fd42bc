/*
 * Device-admin receiver that logs when admin rights are enabled or disabled, and names and enables
 * the managed profile once provisioning completes. getComponentName builds the component that
 * identifies this admin to DevicePolicyManager.
 */
package rjr.heron.android;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class HeronAndroidDeviceAdmin extends DeviceAdminReceiver
{
    @Override
    public void onEnabled (Context context, Intent intent)
    {
        Log.d("Heron", "Device Admin : enabledddddddddddddddddddddddddddd");
    }

    @Override
    public void onDisabled (Context context, Intent intent)
    {
        Log.d("Heron", "Device Admin : disableeeeeeeeeeeeeeee");
    }

    /**
     * Built from the application context and this class, so callers with any context get the same
     * component.
     */
    public static ComponentName getComponentName(Context context)
    {
        return new ComponentName(context.getApplicationContext(), HeronAndroidDeviceAdmin.class);
    }

    @Override
    public void onProfileProvisioningComplete(Context context, Intent intent)
    {
        // Name and enable the profile
        DevicePolicyManager dpm = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Both policy calls below use this one admin component, first to set the profile name and
        // then to enable the profile.
        ComponentName adminComponentName = HeronAndroidDeviceAdmin.getComponentName(context);
        dpm.setProfileName(adminComponentName, "HeronAndroid Profile");
        dpm.setProfileEnabled(adminComponentName);

        Log.d("Heron", "Device Admin : onProfileProvisioningCompleteeeeeeeeeeeeeeeeeeeeeeeeeeeeee");
    }
}
