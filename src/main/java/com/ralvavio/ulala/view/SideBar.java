/*
 * Draws the letters of LETTERS (A to Z) stacked in equal slices of the view's height and turns a
 * vertical touch into one of them. dispatchTouchEvent maps the touch y to a slice index. On a new
 * in-range index it tells the listener, shows the letter in the optional TextView and stores the
 * index in selectedIndex, which onDraw reads to highlight that letter. Lifting the finger clears
 * the selection, hides the TextView and makes the background transparent again.
 */
package com.ralvavio.ulala.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.util.AppUtils;

/**
 * 侧边的导航条
 * 
 */
public class SideBar extends View {

	/**
	 * Receives each newly touched letter; while null, touches only change the drawing and the
	 * TextView.
	 */
	private OnTouchingLetterChangedListener listener;
    // A-Z
    public static String[] LETTERS = {
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
    /**
     * Index into LETTERS of the highlighted letter; -1 means none and matches no i in onDraw.
     */
    private int selectedIndex = -1;
    private Paint paint = new Paint();
    
    /**
     * Optional large letter display; while null it is simply skipped.
     */
    private TextView letterView;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();
        int oldSelectedIndex = selectedIndex;
        // Local copy of the listener field, used for the callback below.
        final OnTouchingLetterChangedListener listener = SideBar.this.listener;
        // Scales y into a slice index: with a height of 520 px and 26 letters, y = 130 gives 130 /
        // 520 * 26 = 6.5, cut to 6, so "G". The cast truncates toward zero, so a touch up to one
        // slice above the top still gives 0; other out-of-range values are filtered below.
        final int toSelectedIndex = (int) (y / getHeight() * LETTERS.length);

        switch (action) {
            // Only ACTION_UP resets; every other action, cancel included, goes to default.
            case MotionEvent.ACTION_UP:
            	setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                selectedIndex = -1;
                invalidate();
                if(letterView != null) letterView.setVisibility(View.INVISIBLE);
                break;

            default:
            	setBackgroundResource(R.drawable.sidebar_background);
                // Reports only on a change of slice, so moving inside one letter's slice calls the
                // listener once.
                if (oldSelectedIndex != toSelectedIndex) {
                	// 确保索引落在字母范围内
                    if (toSelectedIndex >= 0 && toSelectedIndex < LETTERS.length) {
                    	// 索引发生变化, 通知新的索引
                        if (listener != null) {
                            listener.onTouchingLetterChanged(LETTERS[toSelectedIndex]);
                        }
                        // 修改字母控件
                        if (letterView != null) {
                        	letterView.setText(LETTERS[toSelectedIndex]);
                        	letterView.setVisibility(VISIBLE);
                        }
                        // Only an in-range index is stored, so dragging past either end keeps the
                        // last letter highlighted.
                        selectedIndex = toSelectedIndex;
                        invalidate();
                    }
                }
                break;
        }
        // Consumes every event so the view keeps getting the rest of the gesture.
        return true;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();// 获取对应高度
        int width = getWidth();// 获取对应宽度
        // Integer division, e.g. 530 / 26 = 20, so any leftover pixels stay empty at the bottom.
        int singleHeight = height / LETTERS.length;// 获取每一个字母的高度

        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(Color.parseColor("#3399aa"));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(AppUtils.dpToPx(getContext(), 15.0F));
            // 选中的状态
            if (i == selectedIndex) {
                paint.setColor(Color.rgb(33, 65, 98));
                paint.setFakeBoldText(true);
            }
            // x坐标等于中间-字符串宽度的一半.
            float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
            // Baseline at the bottom of slice i: with 20 px slices, A sits at y = 20 and B at 40.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(LETTERS[i], xPos, yPos, paint);
            // Reset clears colour, typeface and fake bold, which is why every setting is applied
            // again at the top of the loop and the selected style does not spill onto later
            // letters.
            paint.reset();// 重置画笔
        }

    }
    
    /**
     * Width is always 30 dp. Height is 26 * 20 = 520 px when unspecified, the given size when
     * exact, and 0 under AT_MOST; the max below then keeps it at least 20 raw pixels per letter.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = AppUtils.dpToPx(getContext(), 30.0F);
		int height = 0;
		int minHeight = LETTERS.length * 20;
		if(MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			height = LETTERS.length * 20;
		}
		else if(MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		
		setMeasuredDimension(width, Math.max(height, minHeight));
	}

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        public void onTouchingLetterChanged(String s);
    }

	public void setTextView(TextView letterView) {
		this.letterView = letterView;
	}

}
