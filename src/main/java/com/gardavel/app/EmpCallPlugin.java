/*
 * Switches call audio between the built-in earpiece, the loudspeaker and a connected headset, and
 * blanks the screen by proximity while the phone is at the ear. start enters communication mode
 * and routes, speaker reroutes, and stop undoes both. The active flag, set by start and cleared by
 * stop, decides whether route takes the proximity lock, so speaker outside a call only routes.
 * Routing and locking failures are swallowed, and start and speaker resolve with the speaker flag.
 */
package com.gardavel.app;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.view.WindowManager;

import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import unnamed.AudioCompat;
import unnamed.JSObject;
import unnamed.Plugin;
import unnamed.PluginCall;

// Audio routing (earpiece / speaker / headset) and proximity screen-off for an
// emp call. Holds a proximity wake-lock while an active call is on the earpiece.
@CapacitorPlugin(name = "EmpCall")
public class EmpCallPlugin extends Plugin {
    /**
     * True between start and stop; route reads it so the proximity lock is only taken during a
     * call.
     */
    private boolean active = false;
    /**
     * Recorded before any routing is tried, so state() reports the requested route even when the
     * audio calls throw.
     */
    private boolean speakerOn = false;
    /**
     * Created lazily by earLock and reused afterwards; stays null when the device lacks proximity
     * screen-off support.
     */
    private PowerManager.WakeLock ear;

    private AudioManager am() {
        return (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    private void addKeepScreenFlag() {
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void clearKeepScreenFlag() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Records the request, applies it, then syncs the lock: on Android 12 (S) and later it picks a
     * concrete communication device, earlier it only toggles the speakerphone.
     */
    private void route(boolean toSpeaker) {
        speakerOn = toSpeaker;
        AudioManager audio = am();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Pick by device type. Off the speaker, a connected headset wins;
                // otherwise fall back to the built-in speaker or earpiece.
                int wantType = toSpeaker
                    ? AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
                    : AudioDeviceInfo.TYPE_BUILTIN_EARPIECE;
                AudioDeviceInfo pick = null;
                // First pass, only when leaving the speaker: the first headset-type device listed
                // wins, e.g. with [earpiece, Bluetooth SCO] and toSpeaker false the SCO headset is
                // chosen.
                for (AudioDeviceInfo d : audio.getAvailableCommunicationDevices()) {
                    int t = d.getType();
                    if (!toSpeaker
                        && (t == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                        || t == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || t == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || t == AudioDeviceInfo.TYPE_USB_HEADSET
                        || t == AudioDeviceInfo.TYPE_BLE_HEADSET)) {
                        pick = d; break;
                    }
                }
                // Fallback takes the first built-in device of the wanted type; if none is listed,
                // pick stays null and the current routing is left unchanged.
                if (pick == null) {
                    for (AudioDeviceInfo d : audio.getAvailableCommunicationDevices()) {
                        if (d.getType() == wantType) { pick = d; break; }
                    }
                }
                if (pick != null) AudioCompat.setCommunicationDevice(audio, pick);
            } else {
                audio.setSpeakerphoneOn(toSpeaker);
            }
        } catch (Exception ignored) {}
        // Keep the wake-lock ONLY on the earpiece of an active call.
        earLock(active && !toSpeaker);
    }

    private JSObject state() {
        JSObject r = new JSObject();
        r.put("speaker", speakerOn);
        return r;
    }

    /** Releases the proximity lock when the activity is destroyed. */
    @Override
    public void handleOnDestroy() {
        earLock(false);
    }

    @PluginMethod
    public void start(PluginCall call) {
        // A missing option means false, so a plain start begins on the earpiece and takes the
        // proximity lock.
        boolean wantSpeaker = call.getBoolean("speaker", Boolean.FALSE);
        AudioManager audio = am();
        // Mode is set before route so the device is chosen in communication mode; a failure here
        // is ignored and routing still runs.
        try { audio.setMode(AudioManager.MODE_IN_COMMUNICATION); } catch (Exception ignored) {}
        active = true;
        route(wantSpeaker);   // routes audio and takes the proximity lock when on the earpiece
        // Keep the screen on for the whole call; window flags are set on the UI thread.
        getActivity().runOnUiThread(() -> addKeepScreenFlag());
        call.resolve(state());
    }

    @PluginMethod
    public void stop(PluginCall call) {
        // Cleared first so a later speaker call only routes and cannot retake the lock.
        active = false;
        earLock(false);
        AudioManager audio = am();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                audio.clearCommunicationDevice();
            } else {
                audio.setSpeakerphoneOn(false);
            }
            audio.setMode(AudioManager.MODE_NORMAL);
        } catch (Exception ignored) {}
        // Drop the keep-screen-on flag on the UI thread.
        getActivity().runOnUiThread(() -> clearKeepScreenFlag());
        call.resolve();
    }

    @PluginMethod
    public void speaker(PluginCall call) {
        boolean on = call.getBoolean("on", Boolean.FALSE);
        route(on);
        call.resolve(state());
    }

    /**
     * Repeated calls with the same argument change nothing, because both acquire and release are
     * guarded by isHeld.
     */
    private void earLock(boolean on) {
        try {
            // The isHeld guard matters since wake locks count acquires by default, so a second
            // acquire would need a second release; the timeout is 4*60*60*1000 = 14,400,000 ms.
            if (on) {
                if (ear == null) {
                    PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
                    // When the level is unsupported ear stays null, and every later request to
                    // turn the lock on does nothing.
                    if (pm != null && pm.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
                        ear = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "emp:call");
                    }
                }
                // Hard cap of 4h so the OS releases the lock even if stop() never runs.
                if (ear != null && !ear.isHeld()) ear.acquire(4 * 60 * 60 * 1000L);
            } else if (ear != null && ear.isHeld()) {
                ear.release();
            }
        } catch (Exception ignored) {}
    }
}
