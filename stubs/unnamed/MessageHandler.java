// Stand-in for Capacitor's message handler: the page posts JSON text here, and replies and events go
// back to the page through the WebView.
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageHandler {
    private final Bridge bridge;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public MessageHandler(Bridge bridge) {
        this.bridge = bridge;
    }

    /** Hands the parsed message to the event handler registered for its type. */
    @JavascriptInterface
    public void postMessage(String json) {
        try {
            JSObject message = new JSObject(json);
            Consumer<JSONObject> handler = bridge.eventHandlers.get(message.getString("type"));
            if (handler != null) handler.accept(message);
            else Logger.warn("No handler for message " + json);
        } catch (JSONException e) {
            Logger.error("Unreadable message from the page", e);
        }
    }

    /** Sends a reply or event to the page on the main thread. */
    public void send(JSObject message) {
        String script = "window.Capacitor.fromNative(" + message + ")";
        mainThread.post(() -> {
            Logger.debug("To the page: " + script);
            bridge.webView.evaluateJavascript(script, null);
        });
    }
}
