/* Stand-in for the Pili streaming SDK's watermark settings (a camera streaming device, not served
   here): the values are only kept. */
package com.qiniu.pili.droid.streaming;

import android.content.Context;

public class WatermarkSetting {

    public enum WATERMARK_SIZE {
        SMALL
    }

    private int resourceId;
    private int alpha;
    private float x;
    private float y;
    private boolean inJustDecodeBounds;
    private WATERMARK_SIZE size;

    public WatermarkSetting(Context context) {
    }

    public WatermarkSetting setResourceId(int resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    public WatermarkSetting setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public WatermarkSetting setCustomPosition(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public WatermarkSetting setInJustDecodeBoundsEnabled(boolean enabled) {
        this.inJustDecodeBounds = enabled;
        return this;
    }

    public WatermarkSetting setSize(WATERMARK_SIZE size) {
        this.size = size;
        return this;
    }
}
