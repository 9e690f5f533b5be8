// Stand-in for the maker's swissarmy library (not served by any registry): BaseApp is the
// Application base class: it keeps the static instance, takes the subclass's Setup, and calls the
// subclass hooks onBaseContextAttached(Context) when the base context is attached and
// onAppCreate() on create.
package com.michaelflisar.swissarmy.application;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

public abstract class BaseApp extends Application {

    private static BaseApp instance = null;
    private Setup setup = null;

    public static BaseApp get() {
        return instance;
    }

    /**
     * The app's setup, asked for once on create before onAppCreate() runs.
     */
    protected abstract Setup createSetup();

    /**
     * Whether onAppCreate() turns on StrictMode (thread and VM checks, reported in the log).
     */
    protected boolean useStrictMode() {
        return false;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
        onBaseContextAttached(base);
    }

    /**
     * Hook run right after the base context is attached.
     */
    public void onBaseContextAttached(Context base) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setup = createSetup();
        onAppCreate();
    }

    /**
     * Hook run on create, after the setup was taken; subclasses call super.onAppCreate() first.
     */
    public void onAppCreate() {
        if (useStrictMode()) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
        }
    }

    protected Setup getSetup() {
        return setup;
    }

    /**
     * What the app hands to its base class; build() finishes it and hands it out as this base type.
     */
    public static class Setup {

        public Setup build() {
            return this;
        }
    }
}
