package com.ralvavio.ulala.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Lyrics line shown in the LrcPanel above its controls.
 */
public class LrcView extends TextView {

    public LrcView(Context context) {
        super(context);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
