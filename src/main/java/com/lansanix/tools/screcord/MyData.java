/*
 * Lazily caches one asset font in a singleton. The first getTypeFace call loads it, and later
 * calls return the same Typeface.
 */
package com.lansanix.tools.screcord;

import android.content.Context;
import android.graphics.Typeface;

public class MyData {

    private static MyData myData = new MyData();

    private Typeface typeface = null;

    public static MyData get() {
        return myData;
    }

    public Typeface getTypeFace(Context context) {
        // The context is used only on the first load; after that the argument is ignored.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/PangMenZhengDaoBiao.ttf");
        }

        return typeface;
    }


}
