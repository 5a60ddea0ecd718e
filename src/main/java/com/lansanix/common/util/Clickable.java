package com.lansanix.common.util;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A span of text that hands its click to a listener.
 */
public class Clickable extends ClickableSpan {
    private final View.OnClickListener listener;

    public Clickable(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        // The constructor does not check the listener, so a null one only fails here, on the first
        // click.
        listener.onClick(widget);
    }
}
