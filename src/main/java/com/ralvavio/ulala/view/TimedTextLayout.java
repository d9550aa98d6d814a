/*
 * Pairs a text with a timestamp and a StaticLayout for drawing, and orders instances by timestamp.
 * measure has to run before getLayout and getTextHeight give useful results.
 */
package com.ralvavio.ulala.view;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

class TimedTextLayout implements Comparable {
    private String text;
    private long timestamp = 0;
    private StaticLayout layout;
    private TextPaint paint;

    public int compareByTime(final TimedTextLayout comparable) {
        // A null argument sorts after this one; otherwise the earlier timestamp sorts first.
        return comparable == null ? -1 : (int) (timestamp - comparable.getTimestamp());
    }

    public String getText() {
        return text;
    }

    void measure(final TextPaint textPaint, final int width) {
        paint = textPaint;
        layout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
    }

    long getTimestamp() {
        return timestamp;
    }

    StaticLayout getLayout() {
        return layout;
    }

    @Override
    public int compareTo(final Object another) {
        return compareByTime((TimedTextLayout) another);
    }

    float getTextHeight() {
        if (paint == null || layout == null) return 0;
        // Three lines at a 40 px text size give 120 px.
        return layout.getLineCount() * paint.getTextSize();
    }
}
