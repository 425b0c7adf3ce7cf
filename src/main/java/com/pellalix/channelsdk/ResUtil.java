/*
 * Looks resources up by name in the context's own package, so that the dialogs need no R class.
 */
package com.pellalix.channelsdk;

import android.content.Context;

public class ResUtil {

    public static int getResID(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getDrawableID(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getResLayoutID(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }
}
