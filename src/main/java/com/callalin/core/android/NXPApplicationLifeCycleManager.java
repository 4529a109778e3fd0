/*
 * Replays the application's creation to callbacks, whether they register before or after
 * onApplicationCreated.
 */
package com.callalin.core.android;

import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its callbacks that the application was created. The SDK's start stands for the host's
 * application creation; a callback added after it is told at once.
 */
public class NXPApplicationLifeCycleManager {

    public interface ApplicationLifecycleCallbacks {
        void onApplicationCreated(Application application);
    }

    private static final NXPApplicationLifeCycleManager instance = new NXPApplicationLifeCycleManager();

    private final List<ApplicationLifecycleCallbacks> callbacks = new CopyOnWriteArrayList<>();
    private Application application;

    public static NXPApplicationLifeCycleManager getInstance() {
        return instance;
    }

    public void addApplicationLifecycleCallbacks(ApplicationLifecycleCallbacks callback) {
        // Duplicates are kept, so adding the same callback twice tells it twice.
        callbacks.add(callback);
        if (application != null) {
            callback.onApplicationCreated(application);
        }
    }

    public void onApplicationCreated(Application application) {
        // The application is stored before the loop, so a callback added from inside another one
        // is told exactly once, by addApplicationLifecycleCallbacks, while the copy-on-write
        // iteration skips it.
        this.application = application;
        for (ApplicationLifecycleCallbacks callback : callbacks) {
            callback.onApplicationCreated(application);
        }
    }
}
