/*
 * A static field holds the running application. onCreate stores this before init_ and the parent's
 * onCreate run, and setForTesting can overwrite it. getInstance returns null until then.
 */
package ru.quarorel.chgkonline;

/**
 * Subclass of MainApplication that publishes the running instance; the manifest names this class,
 * so getInstance() is set before any other component, and before MainApplication.onCreate.
 */
public final class MainApplication_
    extends MainApplication
{

    private static MainApplication INSTANCE_;

    public static MainApplication getInstance() {
        return INSTANCE_;
    }

    public static void setForTesting(MainApplication application) {
        INSTANCE_ = application;
    }

    @Override
    public void onCreate() {
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
    }
}
