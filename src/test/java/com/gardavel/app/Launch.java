/*
 * Starts the app under Robolectric as the OS does, on a phone with an earpiece, a loudspeaker (and a
 * Bluetooth SCO headset with -Dheadset=true) and proximity screen-off support. Each line of the file
 * named by -Dmessages is posted to the bridge as the page's script posts it; the app's log, with each
 * reply that reaches the page, goes to the console, and after each message the call's audio state.
 * The app then goes to the background and back, and is destroyed.
 * Run: mvn -B -ntp test -Dtest=Launch -Dmessages=examples/messages.txt
 * A plain mvn test skips it: its name matches no test pattern.
 */
package com.gardavel.app;

import static org.robolectric.Shadows.shadowOf;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.WindowManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class Launch {
    static AudioDeviceInfo device(int type) {
        return AudioDeviceInfoBuilder.newBuilder().setType(type).build();
    }

    /** Gives the phone its communication devices and proximity screen-off support. */
    static AudioManager phone(int... deviceTypes) {
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        List<AudioDeviceInfo> devices = new ArrayList<>();
        for (int type : deviceTypes) devices.add(device(type));
        shadowOf(audio).setAvailableCommunicationDevices(devices);
        PowerManager power = RuntimeEnvironment.getApplication().getSystemService(PowerManager.class);
        shadowOf(power).setIsWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, true);
        return audio;
    }

    /** Posts a message as the page does and lets the plugin thread and the main thread finish. */
    static void post(MainActivity activity, String json) {
        activity.bridge.messageHandler.postMessage(json);
        settle(activity);
    }

    static void settle(MainActivity activity) {
        shadowOf(activity.bridge.handlerThread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean lockHeld() {
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        return lock != null && lock.isHeld();
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        AudioManager audio = Boolean.getBoolean("headset")
            ? phone(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, AudioDeviceInfo.TYPE_BLUETOOTH_SCO)
            : phone(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        System.out.println("> start page loaded: " + shadowOf(activity.bridge.webView).getLastLoadedUrl());
        System.out.println("> plugins registered: " + activity.bridge.plugins.keySet());
        for (String line : Files.readAllLines(Path.of(System.getProperty("messages")))) {
            if (line.isBlank()) continue;
            System.out.println("> the page posts " + line);
            post(activity, line);
            AudioDeviceInfo device = audio.getCommunicationDevice();
            System.out.println("> mode " + (audio.getMode() == AudioManager.MODE_IN_COMMUNICATION ? "MODE_IN_COMMUNICATION"
                    : audio.getMode() == AudioManager.MODE_NORMAL ? "MODE_NORMAL" : audio.getMode())
                + ", communication device " + (device == null ? "none" : name(device.getType()))
                + ", proximity lock " + (lockHeld() ? "held" : "released")
                + ", FLAG_KEEP_SCREEN_ON " + ((activity.getWindow().getAttributes().flags
                    & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0 ? "set" : "cleared"));
        }
        System.out.println("> to the background");
        controller.pause().stop();
        settle(activity);
        System.out.println("> back to the foreground");
        controller.restart().resume();
        settle(activity);
        System.out.println("> closed");
        controller.pause().stop();
        settle(activity);
        controller.destroy();
        System.out.println("> destroyed, proximity lock " + (lockHeld() ? "held" : "released"));
    }

    private static String name(int type) {
        return type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE ? "earpiece"
            : type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER ? "loudspeaker"
            : type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ? "Bluetooth SCO headset" : "type " + type;
    }
}
