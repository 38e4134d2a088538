/*
 * Resolves resource IDs by name and type at runtime in the package of the context held by
 * MyEngine, so the engine must have a context before any call.
 */
package com.cyrorel.util;

import android.content.Context;

import com.cyrorel.os.MyEngine;

public class ResUtil {

    public static final int getDrawableId(String name) {
        return getResId(name, "drawable");
    }

    public static final int getLayoutId(String name) {
        return getResId(name, "layout");
    }

    public static final int getViewId(String name) {
        return getResId(name, "id");
    }

    public static final int getStringId(String name) {
        return getResId(name, "string");
    }

    public static final int getResId(String name, String type) {
        Context context = MyEngine.getEngine().getContext();
        // getIdentifier returns 0 when nothing matches; getString then throws, because 0 is not a
        // valid resource ID.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static final String getString(String name) {
        return MyEngine.getEngine().getContext().getString(getResId(name, "string"));
    }

}
