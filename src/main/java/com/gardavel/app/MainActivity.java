/*
 * Hosts the Capacitor web bridge: onCreate plants the emp_app cookie, registers EmpCallPlugin,
 * builds the bridge through initBridge, creates the incoming-call notification channel and lays
 * the window out edge to edge with dark bar icons. initBridge runs the superclass onCreate,
 * inflates the WebView, gathers plugin classes, restores an interrupted plugin call from saved
 * state and only then publishes the bridge field. Later lifecycle callbacks check that field for
 * null and forward the event to every plugin, and onSaveInstanceState writes the four keys that
 * initBridge reads back. startCount tracks starts so the app is reported inactive only when the
 * last one stops.
 */
package com.gardavel.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.capacitorjs.plugins.app.AppPlugin;
import com.getcapacitor.CapacitorWebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import unnamed.AppCompatContextListener;
import unnamed.AppCompatStateProvider;
import unnamed.AppState;
import unnamed.AppStateListener;
import unnamed.AppWebViewClient;
import unnamed.BarStyleRefreshView;
import unnamed.Bridge;
import unnamed.BridgeBuilder;
import unnamed.CompatActivity;
import unnamed.DarkModeLambda;
import unnamed.EdgeToEdge;
import unnamed.EdgeToEdgeApi28;
import unnamed.EdgeToEdgeApi29;
import unnamed.EdgeToEdgeApi30;
import unnamed.EdgeToEdgeApi35;
import unnamed.EdgeToEdgeBase;
import unnamed.InsetsCompat;
import unnamed.InsetsListener;
import unnamed.JSObject;
import unnamed.JsErrorEventHandler;
import unnamed.KeyboardController;
import unnamed.Logger;
import unnamed.MessageEventHandler;
import unnamed.Plugin;
import unnamed.PluginCall;
import unnamed.PluginConfigLoader;
import unnamed.PluginHandle;
import unnamed.PluginLoadException;
import unnamed.SystemBarStyle;
import unnamed.SystemBarsSetup;
import unnamed.WindowInsetsControllerApi35;
import unnamed.WindowInsetsControllerImpl;

/**
 * Capacitor bridge host activity that also registers the EmpCall plugin.
 */
public class MainActivity extends CompatActivity {

    /**
     * Holds the plugin list, saved state and listeners handed to the new Bridge; EmpCallPlugin
     * must be added here before initBridge runs or the bridge never sees it.
     */
    public final BridgeBuilder bridgeBuilder = new BridgeBuilder(this);

    /**
     * Registers the appcompat saved-state provider and context listener at construction, so both
     * exist before onCreate restores state.
     */
    public MainActivity() {
        savedStateRegistryController.savedStateRegistry
            .registerSavedStateProvider("androidx:appcompat", new AppCompatStateProvider(this));
        addOnContextAvailableListener(new AppCompatContextListener(this));
    }

    /**
     * Order matters: cookie, then plugin registration, then initBridge, and only after that
     * anything reading bridge, which is null until initBridge finishes and stays null when the
     * WebView can't be inflated, which ends onCreate early.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Set the emp_app cookie before the bridge / WebView loads, so the first
        // page request already sends it.
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        // Max-Age is in seconds: 315,360,000 s is 3,650 days, about ten years; Secure and HttpOnly
        // keep it off plain HTTP and out of page scripts.
        cm.setCookie("https://portal.example",
            "emp_app=" + getString(R.string.emp_app_key)
                + "; Path=/; Max-Age=315360000; Secure; HttpOnly; SameSite=Lax");
        // flush persists the cookie before the WebView starts loading.
        cm.flush();

        bridgeBuilder.plugins.add(EmpCallPlugin.class);
        initBridge(savedInstanceState);
        // Without a WebView, initBridge has shown the no-webview layout and left bridge null.
        if (bridge == null) return;
        // Stored on the bridge and set on the WebView, so both refer to the same client instance.
        AppWebViewClient webViewClient = new AppWebViewClient(this, bridge);
        bridge.webViewClient = webViewClient;
        bridge.webView.setWebViewClient(webViewClient);

        // High-importance notification channel for incoming emp calls, ringing
        // with the default ringtone and a repeating vibration.
        NotificationManager nm = getSystemService(NotificationManager.class);
        // Created only when absent, so these sound, vibration and visibility settings apply only
        // when the channel is first made.
        if (nm != null && nm.getNotificationChannel("emp_calls") == null) {
            NotificationChannel ch = new NotificationChannel("emp_calls", "Calls",
                NotificationManager.IMPORTANCE_HIGH);
            ch.setDescription("Incoming voice and video calls");
            AudioAttributes aa = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
            ch.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE), aa);
            ch.enableVibration(true);
            // Values are milliseconds, starting with the delay: 0 ms wait, then three 800 ms
            // buzzes separated by 600 ms pauses.
            ch.setVibrationPattern(new long[]{0, 800, 600, 800, 600, 800});
            // Show incoming calls on the lockscreen too.
            ch.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);
            nm.createNotificationChannel(ch);
        }

        // Edge-to-edge: transparent status bar, default scrims on the navigation bar.
        SystemBarStyle statusBarStyle = new SystemBarStyle(Color.TRANSPARENT, Color.TRANSPARENT, new DarkModeLambda((byte) 3));
        SystemBarStyle navigationBarStyle = new SystemBarStyle(EdgeToEdge.DEFAULT_LIGHT_SCRIM, EdgeToEdge.DEFAULT_DARK_SCRIM, new DarkModeLambda((byte) 3));
        View decorView = getWindow().getDecorView();
        // Chosen by SDK level once and cached in the static EdgeToEdge.impl for reuse; for example
        // SDK 33 gets EdgeToEdgeApi30 and SDK 28 gets EdgeToEdgeApi28.
        EdgeToEdgeBase edgeToEdge = EdgeToEdge.impl;
        if (edgeToEdge == null) {
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                edgeToEdge = new EdgeToEdgeApi35();
            } else if (sdk >= Build.VERSION_CODES.R) {
                edgeToEdge = new EdgeToEdgeApi30();
            } else if (sdk >= Build.VERSION_CODES.Q) {
                edgeToEdge = new EdgeToEdgeApi29();
            } else if (sdk >= Build.VERSION_CODES.P) {
                edgeToEdge = new EdgeToEdgeApi28();
            } else {
                edgeToEdge = new EdgeToEdgeBase();
            }
            EdgeToEdge.impl = edgeToEdge;
        }
        // Built before the hidden view so that view can hold it, and run below whether or not a
        // view was added.
        SystemBarsSetup barsSetup = new SystemBarsSetup(edgeToEdge, statusBarStyle, navigationBarStyle, this, decorView);
        // Attach a hidden view tagged with the edge-to-edge impl, unless one is already there.
        ViewGroup decorGroup = (ViewGroup) decorView;
        boolean hasRefreshView = false;
        for (int i = 0; i < decorGroup.getChildCount(); i++) {
            View child = decorGroup.getChildAt(i);
            if (child == null) {
                throw new IndexOutOfBoundsException();
            }
            // Matching is by tag type, not identity, so any view tagged with an edge-to-edge
            // implementation counts and a second onCreate on the same decor view adds no
            // duplicate.
            if (child.getTag() instanceof EdgeToEdgeBase) {
                hasRefreshView = true;
                break;
            }
        }
        if (!hasRefreshView) {
            View refreshView = new BarStyleRefreshView(barsSetup, decorGroup.getContext());
            refreshView.setTag(edgeToEdge);
            refreshView.setVisibility(View.GONE);
            refreshView.setWillNotDraw(true);
            decorGroup.addView(refreshView);
        }
        barsSetup.run();
        edgeToEdge.adjustLayoutInDisplayCutoutMode(getWindow());

        // The WebView's parent, not the WebView itself, receives the background colour and the
        // insets listener.
        View container = (View) bridge.webView.getParent();
        container.setBackgroundColor(Color.parseColor("#F3F5FB"));
        InsetsCompat.setOnApplyWindowInsetsListener(container, new InsetsListener((byte) 25));

        // Dark icons on the light status and navigation bars.
        Window statusWindow = getWindow();
        KeyboardController statusKeyboard = new KeyboardController(getWindow().getDecorView());
        // The controller depends on SDK level, with 35 and up, 30 to 34, and below 30 each getting
        // their own combination; the same choice is repeated for the navigation bar.
        int statusSdk = Build.VERSION.SDK_INT;
        (statusSdk >= Build.VERSION_CODES.VANILLA_ICE_CREAM ? new WindowInsetsControllerApi35(statusWindow, statusKeyboard, (byte) 1)
            : statusSdk >= Build.VERSION_CODES.R ? new WindowInsetsControllerImpl(statusWindow, statusKeyboard, (byte) 1)
            : new WindowInsetsControllerImpl(statusWindow, statusKeyboard, (byte) 0)).setAppearanceLightStatusBars(true);
        Window navigationWindow = getWindow();
        KeyboardController navigationKeyboard = new KeyboardController(getWindow().getDecorView());
        int navigationSdk = Build.VERSION.SDK_INT;
        (navigationSdk >= Build.VERSION_CODES.VANILLA_ICE_CREAM ? new WindowInsetsControllerApi35(navigationWindow, navigationKeyboard, (byte) 1)
            : navigationSdk >= Build.VERSION_CODES.R ? new WindowInsetsControllerImpl(navigationWindow, navigationKeyboard, (byte) 1)
            : new WindowInsetsControllerImpl(navigationWindow, navigationKeyboard, (byte) 0)).setAppearanceLightNavigationBars(true);
        // Asked for last, so the insets listener sees the window after every bar setting above is
        // applied.
        container.requestApplyInsets();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (bridge != null) {
            // This is how EmpCallPlugin releases its proximity lock; afterwards the handler thread
            // is quit, letting messages already due finish.
            for (PluginHandle pluginEntry : bridge.plugins.values()) pluginEntry.instance.handleOnDestroy();
            bridge.handlerThread.quitSafely();
            Logger.debug("App destroyed");
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (bridge != null) {
            // Child views are removed before the WebView is destroyed, and only when a bridge
            // exists.
            WebView webView = bridge.webView;
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (bridge != null) {
            // initBridge also calls this with the launch intent once bridge is set.
            for (PluginHandle pluginEntry : bridge.plugins.values()) pluginEntry.instance.handleOnNewIntent(intent);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (bridge != null) {
            PluginHandle pluginEntry = bridge.getPluginWithRequestCode(requestCode);
            // granted is set only by the Cordova fallback, used when no Capacitor plugin claims
            // the request code; in every other case the superclass receives the result.
            boolean granted = false;
            if (pluginEntry == null) {
                Logger.debug("Unable to find a Capacitor plugin to handle permission requestCode, trying Cordova plugins " + requestCode);
                PluginHandle cordovaPluginEntry = bridge.getPlugin("__CordovaPlugin");
                if (cordovaPluginEntry != null) {
                    Plugin cordovaPlugin = cordovaPluginEntry.instance;
                    cordovaPlugin.handleRequestPermissionsResult(requestCode, permissions, grantResults);
                    granted = cordovaPlugin.hasDefinedRequiredPermissions();
                }
            }
            if (!granted) super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (bridge != null) {
            boolean handled = false;
            // A plugin claiming the code handles the result and the superclass is skipped;
            // otherwise the Cordova plugin is tried and handled follows its hasRequiredPermissions
            // answer.
            PluginHandle pluginEntry = bridge.getPluginWithRequestCode(requestCode);
            if (pluginEntry != null && pluginEntry.instance != null) {
                pluginEntry.instance.handleOnActivityResult(requestCode, resultCode, data);
                handled = true;
            } else {
                Logger.debug("Unable to find a Capacitor plugin to handle requestCode, trying Cordova plugins " + requestCode);
                PluginHandle cordovaPluginEntry = bridge.getPlugin("__CordovaPlugin");
                if (cordovaPluginEntry != null) {
                    Plugin cordovaPlugin = cordovaPluginEntry.instance;
                    cordovaPlugin.handleOnActivityResult(requestCode, resultCode, data);
                    handled = cordovaPlugin.hasRequiredPermissions();
                }
            }
            if (!handled) super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Net count of onStart calls not yet matched by an onStop; onStop keeps it at zero or above.
     */
    public int startCount = 0;

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (bridge != null) {
            Logger.debug("Saving instance state!");
            // Only the last activity-launching call is saved, and only when its plugin returns a
            // bundle; these four keys are what initBridge reads on recreation.
            if (bridge.lastActivityPluginCall != null) {
                PluginCall call = bridge.lastActivityPluginCall;
                String pluginId    = call.pluginId;
                String methodName  = call.methodName;
                PluginHandle pluginEntry = bridge.getPlugin(pluginId);
                if (pluginEntry != null) {
                    Bundle bundle = pluginEntry.instance.saveInstanceState();
                    if (bundle != null) {
                        outState.putString("capacitorLastActivityPluginId", pluginId);
                        outState.putString("capacitorLastActivityPluginMethod", methodName);
                        // Options are saved as JSON text and parsed back into a JSObject on
                        // restore.
                        outState.putString("capacitorLastPluginCallOptions", call.data.toString());
                        outState.putBundle("capacitorLastPluginCallBundle", bundle);
                    } else {
                        Logger.warn("Couldn't save last " + pluginId + "'s Plugin " + methodName + " call");
                    }
                }
            }
        }
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        if (bridge != null) {
            for (PluginHandle pluginEntry : bridge.plugins.values()) pluginEntry.instance.handleOnRestart();
            Logger.debug("App restarted");
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Counted even before a bridge exists, whereas onStop only decrements when the bridge is
        // set.
        startCount++;
        if (bridge != null) {
            for (PluginHandle pluginEntry : bridge.plugins.values()) pluginEntry.instance.handleOnStart();
            Logger.debug("App started");
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (bridge != null) {
            // Every resume marks the app active and tells the App plugin true; onStop sends false
            // only when startCount falls to zero.
            AppState appState = bridge.app;
            appState.active = true;
            AppStateListener stateListener = (AppStateListener) appState.stateListener;
            if (stateListener != null) AppPlugin.sendAppStateChange(stateListener.plugin, Boolean.TRUE);
            for (PluginHandle pluginEntry : bridge.plugins.values()) pluginEntry.instance.handleOnResume();
            Logger.debug("App resumed");
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (bridge != null) {
            for (PluginHandle pluginEntry : bridge.plugins.values()) pluginEntry.instance.handleOnPause();
            Logger.debug("App paused");
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (bridge != null) {
            // Example: two onStart calls and one onStop leave 1, so the app stays active; a second
            // onStop reaches 0 and reports inactive, and Math.max stops an extra onStop going
            // negative.
            startCount = Math.max(0, startCount - 1);
            if (startCount == 0) {
                AppState appState = bridge.app;
                appState.active = false;
                AppStateListener stateListener = (AppStateListener) appState.stateListener;
                if (stateListener != null) AppPlugin.sendAppStateChange(stateListener.plugin, Boolean.FALSE);
            }
            for (PluginHandle pluginEntry : bridge.plugins.values()) pluginEntry.instance.handleOnStop();
            Logger.debug("App stopped");
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (bridge != null) {
            for (PluginHandle pluginEntry : bridge.plugins.values()) pluginEntry.instance.handleOnConfigurationChanged(newConfig);
        }
    }

    public static final int DEFAULT_STATE = 0;
    /**
     * Extra classes appended after those already in bridgeBuilder and those from the assets config.
     */
    public final ArrayList<Class<? extends Plugin>> pluginClasses = new ArrayList<>();
    public Bridge bridge;

    /**
     * Runs the superclass onCreate itself, which is why onCreate never calls it directly.
     */
    public final void initBridge(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bridgeBuilder.savedState = savedInstanceState;
        MainActivity activity = (MainActivity) bridgeBuilder.activity;
        List<Class<? extends Plugin>> plugins = bridgeBuilder.plugins;
        // Theme is set on both application and activity before the layout is inflated.
        getApplication().setTheme(R.style.AppTheme_NoActionBar);
        setTheme(R.style.AppTheme_NoActionBar);
        try {
            // If inflating the bridge layout throws, the no-webview layout is shown and the method
            // returns with bridge still null.
            setContentView(R.layout.capacitor_bridge_layout_main);
        } catch (Exception webViewException) {
            setContentView(R.layout.no_webview);
            return;
        }

        PluginConfigLoader loader = new PluginConfigLoader(getAssets(), (byte) 22);
        // A config load failure is logged and the bridge is still built from the classes already
        // gathered, such as EmpCallPlugin.
        try {
            ArrayList<Class<? extends Plugin>> pluginList = loader.loadPluginClasses();
            for (Class<? extends Plugin> cls : pluginList) plugins.add(cls);
        } catch (PluginLoadException e) {
            Logger.error("Error loading plugins.", e);
        }
        Logger.debug("Starting BridgeActivity");
        // Final order: classes added before this call, then configured ones, then pluginClasses.
        for (Class<? extends Plugin> cls : pluginClasses) plugins.add(cls);

        WebView webView = activity.findViewById(R.id.webview);
        // Plugin instances from bridgeBuilder travel with the classes, and a CapacitorWebView gets a
        // back-reference to the bridge.
        Bridge newBridge = new Bridge(activity, webView, plugins, bridgeBuilder.pluginInstances);
        if (webView instanceof CapacitorWebView) ((CapacitorWebView) webView).setBridge(newBridge);
        newBridge.webViewListeners = bridgeBuilder.webViewListeners;
        // Runs only on recreation: the Cordova plugin gets the whole saved bundle, then the last
        // activity-launching call is rebuilt.
        if (bridgeBuilder.savedState != null) {
            PluginHandle cordovaPluginEntry = newBridge.getPlugin("__CordovaPlugin");
            if (cordovaPluginEntry != null) cordovaPluginEntry.instance.restoreState(bridgeBuilder.savedState);
            Bundle pluginState = bridgeBuilder.savedState;
            String pluginId = pluginState.getString("capacitorLastActivityPluginId");
            String methodName = pluginState.getString("capacitorLastActivityPluginMethod");
            String callData = pluginState.getString("capacitorLastPluginCallOptions");
            if (pluginId != null) {
                if (callData != null) {
                    try {
                        JSObject options = new JSObject(callData);
                        // The rebuilt call uses callback id -1 and the saved options; unparsable
                        // JSON is logged and no call is rebuilt, but the plugin bundle is still
                        // restored below.
                        newBridge.lastActivityPluginCall = new PluginCall(newBridge.messageHandler, pluginId, "-1", methodName, options);
                    } catch (JSONException e) {
                        Logger.error("Unable to restore plugin call, unable to parse persisted JSON object", e);
                    }
                }
                Bundle callBundle = pluginState.getBundle("capacitorLastPluginCallBundle");
                PluginHandle pluginEntry = newBridge.getPlugin(pluginId);
                // Restored only when both the bundle and the plugin exist; otherwise a warning is
                // logged.
                if (callBundle != null && pluginEntry != null) pluginEntry.instance.restoreState(callBundle);
                else Logger.warn("Unable to restore last plugin call");
            }
        }

        // Handlers for "message" and "js.error" events from the web layer.
        newBridge.eventHandlers.put("message", new MessageEventHandler(newBridge));
        newBridge.eventHandlers.put("js.error", new JsErrorEventHandler());

        // Published only after all setup, so the lifecycle null checks skip the bridge until it is
        // ready.
        bridge = newBridge;
        newBridge.getPlugin("__CordovaPlugin");
        // Runs after bridge is assigned, so onNewIntent's null check passes and every plugin
        // receives the launch intent.
        onNewIntent(getIntent());
    }
}
