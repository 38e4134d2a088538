/*
 * A lazily created, process-wide single instance that holds a context and the activity class used
 * to host pages. DialogPageActivity reads getMainActivityClass whenever it navigates, so
 * setMainActivityClass must be called first.
 */
package com.cyrorel.os;

import android.app.Activity;
import android.content.Context;

public class MyEngine {

    protected static MyEngine engine;

    private Context context;
    private Class<?> activityClass;

    private MyEngine() {
    }

    public static MyEngine getEngine() {
        if (engine == null) {
            engine = new MyEngine();
        }
        return engine;
    }

    public final Activity getActivity() {
        // This cast only succeeds when the context stored through setContext is an Activity.
        return (Activity) context;
    }

    public final Context getApplicationContext() {
        return context.getApplicationContext();
    }

    public final Context getContext() {
        return context;
    }

    public final Class<?> getMainActivityClass() {
        return activityClass;
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    public final void setMainActivityClass(Class<?> clazz) {
        this.activityClass = clazz;
    }
}
