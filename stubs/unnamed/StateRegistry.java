// Stand-in for AndroidX's SavedStateRegistry: bundles from registered providers are saved under
// their keys, and each key's restored bundle can be taken once.
package unnamed;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public class StateRegistry {
    private static final String KEY = "unnamed.StateRegistry";
    private final Map<String, Supplier<Bundle>> providers = new LinkedHashMap<>();
    private Bundle restored;

    public void registerSavedStateProvider(String key, Supplier<Bundle> provider) {
        providers.put(key, provider);
    }

    public Bundle consumeRestoredStateForKey(String key) {
        if (restored == null) return null;
        Bundle state = restored.getBundle(key);
        restored.remove(key);
        return state;
    }

    void restore(Bundle savedInstanceState) {
        restored = savedInstanceState == null ? null : savedInstanceState.getBundle(KEY);
    }

    void save(Bundle outState) {
        Bundle all = new Bundle();
        providers.forEach((key, provider) -> all.putBundle(key, provider.get()));
        outState.putBundle(KEY, all);
    }
}
