/*
 * Adds nothing to TextView; only the one-argument constructor exists.
 */
package com.brasalin;

import android.content.Context;
import android.widget.TextView;

/**
 * The dialog's title line.
 */
public class TitleTextView extends TextView {

    public TitleTextView(Context context) {
        super(context);
    }
}
