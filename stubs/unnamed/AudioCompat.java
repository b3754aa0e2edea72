// Stand-in for AndroidX's AudioManagerCompat: sets the communication device (Android 12 and up).
package unnamed;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

public class AudioCompat {
    public static void setCommunicationDevice(AudioManager audio, AudioDeviceInfo device) {
        audio.setCommunicationDevice(device);
    }
}
