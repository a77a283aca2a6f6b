/*
 * Runs one Robolectric test from main, so GameActivity can be launched and watched from a plain
 * Java start. The test installs the Play services package, launches the activity and waits for
 * "adjust_info". It then prints the device info and id and tears the activity down. The exit
 * status is 0 only when that run succeeds.
 */
package com.synelia.empirewar;

import android.content.pm.PackageInfo;

import com.google.android.gms.common.GoogleApiAvailability;
import com.rentatix.common.DeviceUtil;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric launches GameActivity as Android would, on a device with Play services,
 * and the native side's stand-in prints what it receives.
 */
public class GameLauncher {

    public static void main(String[] args) {
        // JUnitCore runs the nested class, so Robolectric's runner supplies the Android
        // environment.
        boolean ok = JUnitCore.runClasses(Run.class).wasSuccessful();
        // Robolectric leaves a non-daemon thread behind.
        System.exit(ok ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            PackageInfo playServices = new PackageInfo();
            playServices.packageName = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE;
            // The Play services package is installed so launch takes the advertising-id path.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);

            ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
            System.out.println("GameActivity started: " + GameActivity.getInstance());
            // The await result is ignored: after five seconds without "adjust_info" the run goes
            // on and prints anyway.
            NativeSide.await(() -> NativeSide.last("adjust_info") != null);
            System.out.println("device info: " + DeviceUtil.getDeviceInfo());
            System.out.println("device uuid: " + DeviceUtil.getDeviceUUID());
            // Tears down in Android's order of pause, stop and destroy.
            controller.pause().stop().destroy();
            System.out.println("GameActivity destroyed");
        }
    }
}
