/*
 * A TextView that paints its text with a left-to-right linear gradient between two colors read
 * from XML attributes. The gradient is built once, in the first onSizeChanged that sees a non-zero
 * width. It is set as the shader on the TextView's own paint, so it spans the view's measured
 * width rather than the text's width.
 */
package com.ralvavio.ulala.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralvavio.ulala.R;

public class ShaderTextView extends TextView {


    /**
     * Gradient end colors; the XML attributes set them, with defaults used when an attribute is
     * absent.
     */
    private int startColor;
    private int endColor;

    private Paint paint;
    private Matrix matrix;
    private LinearGradient gradient;

    private int viewWidth = 0;
    private int viewHeight = 0;

    private int unusedFlag = 0;

    public ShaderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray xmlAttrs = getContext().obtainStyledAttributes(attrs,
                R.styleable.ShaderTextView);

        // Indexes 0 and 1 follow the order of the attributes in R.styleable.ShaderTextView.
        this.startColor = xmlAttrs.getColor(0, Color.parseColor("#ff2b4a"));
        this.endColor = xmlAttrs.getColor(1, Color.parseColor("#ef0079"));


        xmlAttrs.recycle();

        // Opaque white keeps the text at full alpha. The shader supplies the color, but the
        // paint's alpha still applies.
        setTextColor(0xFFFFFFFF);

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The zero check builds the gradient only once, so later size changes keep the first
        // width. A first call with zero width leaves viewWidth at 0, so the next call tries again.
        if (viewWidth == 0) {
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
            if (viewWidth > 0) {
                paint = getPaint();
                // Horizontal from x 0 to the view width at positions 0 and 1. CLAMP gives any text
                // drawn past the width the end color.
                gradient = new LinearGradient(0, 0, viewWidth, 0,
                        new int[]{startColor, endColor}, new float[]{0, 1},
                        Shader.TileMode.CLAMP);
                paint.setShader(gradient);
                matrix = new Matrix();
                invalidate();
            }
        }
    }

}
