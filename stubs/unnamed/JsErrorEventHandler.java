// Stand-in for Capacitor's "js.error" event handler: logs an error reported by the page.
package unnamed;

import java.util.function.Consumer;

import org.json.JSONObject;

public class JsErrorEventHandler implements Consumer<JSONObject> {
    @Override
    public void accept(JSONObject message) {
        Logger.error("JavaScript error: " + message.optJSONObject("error"), null);
    }
}
