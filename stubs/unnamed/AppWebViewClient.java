// Stand-in for Capacitor's WebViewClient: the one client that the bridge and its WebView share.
package unnamed;

import android.app.Activity;
import android.webkit.WebViewClient;

public class AppWebViewClient extends WebViewClient {
    public final Bridge bridge;

    public AppWebViewClient(Activity activity, Bridge bridge) {
        this.bridge = bridge;
    }
}
