package com.lansanix.common.util;

import android.content.Context;

/**
 * Resource ids looked up by name; 0 when there is none.
 */
public class MyDrawable {

    /**
     * The resource type is "id", so this finds view ids by name in this app's own package.
     */
    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getStyleId(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }
}
