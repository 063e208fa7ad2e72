package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * React Native's part of the example host: the application context the packages get, with the
 * JavaScript side replaced by recorders. Every event a module emits is kept in events as
 * {name, payload}; every call of a callback or promise handed to a module is kept in calls.
 */
public class HostContext extends ReactApplicationContext {
    /**
     * Both lists are guarded by their own monitor because modules may add to them from other
     * threads while await reads on the test thread.
     */
    public final List<Object[]> events = new ArrayList<>();
    public final List<Object[]> calls = new ArrayList<>();
    public final Activity activity;

    public HostContext() {
        super(RuntimeEnvironment.getApplication());
        // The activity is built, set up and resumed, so modules find it as the current activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        onHostResume(activity);
    }

    @Override
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        // Any JavaScript module is a proxy: emit calls are recorded as their argument arrays, and
        // every call returns null.
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class[]{jsInterface},
            (proxy, method, args) -> {
                if (method.getName().equals("emit")) {
                    synchronized (events) {
                        events.add(args);
                    }
                }
                return null;
            }));
    }

    @Override
    public boolean hasActiveReactInstance() {
        return true;
    }

    @Override
    public boolean hasActiveCatalystInstance() {
        return true;
    }

    /** The context React Native gives view managers, over the current Activity. */
    public ThemedReactContext themed() {
        // Views get the same recorder, so their events land in events as well.
        return new ThemedReactContext(this, activity) {
            @Override
            public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
                return HostContext.this.getJSModule(jsInterface);
            }
        };
    }

    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T module(ReactPackage reactPackage, String name) {
        // Fails with an AssertionError rather than returning null when no module has the name.
        for (NativeModule module : reactPackage.createNativeModules(this)) {
            if (module.getName().equals(name)) {
                return (T) module;
            }
        }
        throw new AssertionError("no module " + name);
    }

    public ViewManager viewManager(ReactPackage reactPackage, String name) {
        for (ViewManager manager : reactPackage.createViewManagers(this)) {
            if (manager.getName().equals(name)) {
                return manager;
            }
        }
        throw new AssertionError("no view manager " + name);
    }

    /** As React Native's: a callback may be invoked once from native code. */
    public Callback callback() {
        // A second call throws, as React Native does, so a module that settles twice fails the
        // test.
        return new Callback() {
            private boolean invoked;

            @Override
            public void invoke(Object... args) {
                if (invoked) {
                    throw new RuntimeException("Illegal callback invocation from native module. This callback type only permits a single invocation from native code.");
                }
                invoked = true;
                synchronized (calls) {
                    calls.add(args);
                }
            }
        };
    }

    public Promise promise() {
        // resolve calls the first callback, reject the second; either adds exactly one entry to
        // calls.
        return new PromiseImpl(callback(), callback());
    }

    /**
     * The user's answer to the permission request the activity started last: every permission it
     * names granted (in the app as well) or refused. Returns the names.
     */
    public static String[] answerPermissions(Activity activity, boolean grant) {
        // Fails if the activity has not started a permission request.
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granting in the application too keeps later permission checks in line with the
            // answer.
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        // Delivers the answer as the system's result for the request.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return names;
    }

    /** Runs the main looper until count events arrived, or fails after thirty seconds. */
    public Object[] event(int count) {
        return await(events, count);
    }

    public Object[] call(int count) {
        return await(calls, count);
    }

    /** Runs the main looper until the list holds count entries; the last of them. */
    public static Object[] await(List<Object[]> list, int count) {
        // Wall-clock deadline of 30000 ms for the whole wait.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Each pass runs the posted main-thread work, then sleeps 20 ms so background threads
            // can add entries.
            ShadowLooper.idleMainLooper();
            synchronized (list) {
                if (list.size() >= count) {
                    // count starts at 1; the count-th entry is returned even if more have arrived.
                    return list.get(count - 1);
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The message gives the entry waited for and how many arrived.
        throw new AssertionError("waited in vain for entry " + count + " of " + list.size());
    }
}
