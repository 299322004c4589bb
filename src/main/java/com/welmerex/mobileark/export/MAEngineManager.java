/*
 * Singleton that hands out one MdmAgent, whose only check asks the platform's DevicePolicyManager
 * whether this package is the device owner. The check reads its Context from Global, so
 * Global.setContext must have run first.
 */
package com.welmerex.mobileark.export;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.welmerex.mobileark.model.Global;

public class MAEngineManager {

    private static final MAEngineManager instance = new MAEngineManager();
    private final MdmAgent mdmAgent = new MdmAgent();

    public static MAEngineManager getInstance() {
        return instance;
    }

    public MdmAgent getMdmAgent() {
        return mdmAgent;
    }

    public static class MdmAgent {

        /** The device is managed when this app is its device owner. */
        public boolean isDeviceManaged() {
            Context context = Global.getInstance().getContext();
            DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            // Returns false for an app that is not the device owner.
            return dpm.isDeviceOwnerApp(context.getPackageName());
        }
    }
}
