// Stand-in for AppCompat's context-available listener: takes back the state AppCompatStateProvider
// saved, before the activity's onCreate.
package unnamed;

import android.content.Context;
import android.os.Bundle;

import java.util.function.Consumer;

public class AppCompatContextListener implements Consumer<Context> {
    private final CompatActivity activity;
    public Bundle restoredState;

    public AppCompatContextListener(CompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Context context) {
        restoredState = activity.savedStateRegistryController.savedStateRegistry.consumeRestoredStateForKey("androidx:appcompat");
    }
}
