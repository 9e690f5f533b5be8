// Run harness part (test code, not a stand-in): a Robolectric plugin (registered in
// src/test/resources/META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin) that runs before each
// test's Application is created and gives that test what a new process would have: Robolectric keeps one class loader
// (and so the statics) for many tests, while the app and the libraries keep process-wide singletons and caches. It
// sets those statics back to their initial values (nothing else: no app code is changed or bypassed):
// esperandro's cached prefs objects, RxManager's cached streams, the app's and the maker-library stand-ins' singletons,
// the job queue (stopped), the OkHttp clients, Glide, the bus subscriptions still bound to old activities, the
// RxJava plugin hooks, the products a test marked bought, the sync manager's state. AppRun.restartApp() uses the same
// reset for a process restart inside one test.
package standin;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Map;

public class FreshProcess implements TestEnvironmentLifecyclePlugin {

    /** class name, then the static fields that go back to null / false. */
    private static final String[][] STATICS = {
            {"de.devland.esperandro.Esperandro", "instance"},
            {"com.michaelflisar.cosy.rx.RxManager", "instance"},
            {"com.michaelflisar.cosy.classes.GlobalManager", "instance"},
            {"com.michaelflisar.cosy.history.HistoryImageManager", "initialized", "historyFolder"},
            {"com.michaelflisar.cosy.internet.OkHttpUtil", "cookieClient", "plainClient"},
            {"com.michaelflisar.cosy.glide.GlideContactsImageLoader", "initialized"},
            {"com.michaelflisar.dialogs.DialogSetup", "instance"},
            {"com.michaelflisar.backupmanager.main.BackupManager", "instance"},
            {"com.michaelflisar.gdprdialog.GDPR", "instance"},
            {"com.michaelflisar.adsandbuy.checkout.CheckoutManager", "instance"},
            {"com.michaelflisar.dialogs.fragments.DialogProgress", "current"},
            {"com.michaelflisar.swissarmylegacy.jobs.JobManager", "appContext", "busSetup", "queue"},
            {"com.stericson.RootShell.RootShell", "debugMode"},
            // Glide 3 keeps its disk cache (on an old test's cache directory) process-wide, beside the Glide instance
            {"com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper", "wrapper"},
    };

    @Override
    public void onSetupApplicationState() {
        reset();
    }

    /** Sets the process-wide statics back to their initial values (see the top of this file). */
    public static void reset() {
        ClassLoader loader = FreshProcess.class.getClassLoader();
        try {
            // the old job queue's threads stop (jobs of an old test must not run into this one)
            Object queue = get(loader, "com.michaelflisar.swissarmylegacy.jobs.JobManager", "queue");
            if (queue != null)
                queue.getClass().getMethod("stop").invoke(queue);
            // bus subscriptions still bound to activities of an old test
            Map<?, ?> bound = (Map<?, ?>) get(loader, "com.michaelflisar.rxbus2.rx.RxDisposableManager", "DISPOSABLES");
            if (bound != null) {
                Method dispose = Class.forName("com.michaelflisar.rxbus2.rx.RxDisposableManager", false, loader).getMethod("dispose", Object.class);
                for (Object owner : new ArrayList<>(bound.keySet()))
                    dispose.invoke(null, owner);
            }
            Class<?> plugins = initialized(loader, "io.reactivex.plugins.RxJavaPlugins");
            if (plugins != null)
                plugins.getMethod("reset").invoke(null);
            Class<?> glide = initialized(loader, "com.bumptech.glide.Glide");
            if (glide != null) {
                Method tearDown = glide.getDeclaredMethod("tearDown");
                tearDown.setAccessible(true);
                tearDown.invoke(null);
            }
            // products marked bought by an old test's own call
            Object bought = get(loader, "com.michaelflisar.adsandbuy.checkout.CheckoutManager", "boughtForTests");
            if (bought != null)
                ((java.util.Collection<?>) bought).clear();
            // the sync manager's state (its holder keeps one final instance per class loader)
            Object autoSync = get(loader, "com.michaelflisar.cosy.services.helper.AutoSyncManager$Holder", "instance");
            if (autoSync != null) {
                for (Field f : autoSync.getClass().getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()))
                        continue;
                    f.setAccessible(true);
                    f.set(autoSync, f.getType() == boolean.class ? Boolean.FALSE : null);
                }
            }
            for (String[] entry : STATICS) {
                Class<?> c = initialized(loader, entry[0]);
                if (c == null)
                    continue; // not used yet in this class loader: its statics are still the initial ones
                for (int i = 1; i < entry.length; i++) {
                    Field f = c.getDeclaredField(entry[i]);
                    if (!Modifier.isStatic(f.getModifiers()))
                        throw new IllegalStateException(entry[0] + "." + entry[i] + " is not static");
                    f.setAccessible(true);
                    f.set(null, f.getType() == boolean.class ? Boolean.FALSE : null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot reset the app's statics: " + e, e);
        }
    }

    /** The class if its static initialiser has run already (so statics may hold old values), else null. */
    private static Class<?> initialized(ClassLoader loader, String className) throws ReflectiveOperationException {
        Class<?> c = Class.forName(className, false, loader);
        return UNSAFE.shouldBeInitialized(c) ? null : c;
    }

    private static final sun.misc.Unsafe UNSAFE;

    static {
        try {
            Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            UNSAFE = (sun.misc.Unsafe) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object get(ClassLoader loader, String className, String field) throws ReflectiveOperationException {
        Class<?> c = initialized(loader, className);
        if (c == null)
            return null;
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }
}
