// Stand-in for AndroidX's ComponentActivity: an Activity with a saved-state registry, and
// context-available listeners that run before the framework's onCreate.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class CompatActivity extends Activity {
    /** Holds the activity's saved-state registry. */
    public static class SavedStateController {
        public final StateRegistry savedStateRegistry = new StateRegistry();
    }

    public final SavedStateController savedStateRegistryController = new SavedStateController();
    private final List<Consumer<Context>> contextListeners = new ArrayList<>();

    public void addOnContextAvailableListener(Consumer<Context> listener) {
        contextListeners.add(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        savedStateRegistryController.savedStateRegistry.restore(savedInstanceState);
        for (Consumer<Context> listener : contextListeners) listener.accept(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedStateRegistryController.savedStateRegistry.save(outState);
    }
}
