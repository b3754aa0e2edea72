// Stand-in for Capacitor's plugin base class. The Bridge sets bridge and calls load; the hooks do
// nothing unless a plugin overrides them.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class Plugin {
    public Bridge bridge;

    public void load() {
    }

    public Context getContext() {
        return bridge.activity;
    }

    public Activity getActivity() {
        return bridge.activity;
    }

    public void handleOnStart() {
    }

    public void handleOnRestart() {
    }

    public void handleOnResume() {
    }

    public void handleOnPause() {
    }

    public void handleOnStop() {
    }

    public void handleOnDestroy() {
    }

    public void handleOnNewIntent(Intent intent) {
    }

    public void handleOnConfigurationChanged(Configuration newConfig) {
    }

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Always false in this stub, whereas Capacitor's returns true once every permission the
     * plugin's annotation declares is granted.
     */
    public boolean hasRequiredPermissions() {
        return false;
    }

    public boolean hasDefinedRequiredPermissions() {
        return false;
    }

    public Bundle saveInstanceState() {
        return null;
    }

    public void restoreState(Bundle state) {
    }
}
