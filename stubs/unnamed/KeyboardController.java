// Stand-in for AndroidX's soft-keyboard controller: holds the view whose system-UI flags older
// Android versions use.
package unnamed;

import android.view.View;

public class KeyboardController {
    public final View view;

    public KeyboardController(View view) {
        this.view = view;
    }
}
