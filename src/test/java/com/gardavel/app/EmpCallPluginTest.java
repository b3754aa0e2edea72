package com.gardavel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EmpCallPluginTest {
    private static final int EARPIECE = AudioDeviceInfo.TYPE_BUILTIN_EARPIECE;
    private static final int SPEAKER = AudioDeviceInfo.TYPE_BUILTIN_SPEAKER;

    private AudioManager audio;
    private MainActivity activity;

    private void launch(int... deviceTypes) {
        audio = Launch.phone(deviceTypes);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Posts an EmpCall call as the page does and returns the reply that reached the page. */
    private String call(String method, String options) {
        Launch.post(activity, "{\"type\":\"message\",\"callbackId\":\"7\",\"pluginId\":\"EmpCall\",\"methodName\":\""
            + method + "\",\"options\":" + options + "}");
        return shadowOf(activity.bridge.webView).getLastEvaluatedJavascript();
    }

    private int device() {
        AudioDeviceInfo device = audio.getCommunicationDevice();
        return device == null ? -1 : device.getType();
    }

    private boolean keepScreenOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void startRoutesToTheEarpieceWithTheLockAndTheFlag() {
        launch(SPEAKER, EARPIECE);
        String reply = call("start", "{\"speaker\":false}");
        assertTrue(reply, reply.contains("\"callbackId\":\"7\",\"pluginId\":\"EmpCall\",\"methodName\":\"start\""));
        assertTrue(reply, reply.contains("\"data\":{\"speaker\":false}"));
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertEquals(EARPIECE, device());
        assertTrue(Launch.lockHeld());
        assertTrue(keepScreenOn());
    }

    @Test
    public void speakerReroutesAndTakesTheLockOnlyInACall() {
        launch(EARPIECE, SPEAKER);
        call("speaker", "{\"on\":false}");
        assertEquals(EARPIECE, device());
        assertNull(ShadowPowerManager.getLatestWakeLock());

        call("start", "{}");
        String reply = call("speaker", "{\"on\":true}");
        assertTrue(reply, reply.contains("\"data\":{\"speaker\":true}"));
        assertEquals(SPEAKER, device());
        assertFalse(Launch.lockHeld());
    }

    @Test
    public void stopUndoesTheCall() {
        launch(EARPIECE, SPEAKER);
        call("start", "{}");
        String reply = call("stop", "{}");
        assertTrue(reply, reply.contains("\"methodName\":\"stop\",\"success\":true,\"data\":{}"));
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertEquals(-1, device());
        assertFalse(Launch.lockHeld());
        assertFalse(keepScreenOn());
    }

    @Test
    public void pageErrorsAndUnknownCallsAreLogged() {
        launch(EARPIECE);
        Launch.post(activity, "{\"type\":\"js.error\",\"error\":{\"message\":\"boom\"}}");
        call("ring", "{}");
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("boom")));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("EmpCall.ring")));
    }

    @Test
    public void aHeadsetWinsOffTheSpeaker() {
        launch(EARPIECE, SPEAKER, AudioDeviceInfo.TYPE_BLUETOOTH_SCO);
        call("start", "{}");
        assertEquals(AudioDeviceInfo.TYPE_BLUETOOTH_SCO, device());
        call("speaker", "{\"on\":true}");
        assertEquals(SPEAKER, device());
    }

    @Test
    public void noListedDeviceLeavesRoutingAlone() {
        launch();
        String reply = call("start", "{\"speaker\":true}");
        assertTrue(reply, reply.contains("\"data\":{\"speaker\":true}"));
        assertEquals(-1, device());
    }

    @Test
    public void beforeAndroid12TheSpeakerphoneIsSwitched() {
        launch();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        call("start", "{\"speaker\":true}");
        assertTrue(audio.isSpeakerphoneOn());
        call("stop", "{}");
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    @Test
    public void withoutProximitySupportNoLockIsTaken() {
        launch(EARPIECE);
        PowerManager power = RuntimeEnvironment.getApplication().getSystemService(PowerManager.class);
        shadowOf(power).setIsWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, false);
        String reply = call("start", "{}");
        assertTrue(reply, reply.contains("\"data\":{\"speaker\":false}"));
        assertNull(ShadowPowerManager.getLatestWakeLock());
    }

    @Test
    public void aMissingOrNonBooleanOptionCountsAsFalse() {
        launch(EARPIECE, SPEAKER);
        call("start", "{\"speaker\":true}");
        String reply = call("speaker", "{\"on\":\"yes\"}");
        assertTrue(reply, reply.contains("\"data\":{\"speaker\":false}"));
        assertEquals(EARPIECE, device());
        reply = call("start", "{}");
        assertTrue(reply, reply.contains("\"data\":{\"speaker\":false}"));
    }
}
