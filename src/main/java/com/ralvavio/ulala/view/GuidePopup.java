/*
 * Shows a focusable text bubble next to an anchor view, centred horizontally on it, placed below
 * the anchor when direction is 1 and above it otherwise. The constructor inflates the layout for
 * that direction and measures it once. show then uses those measured sizes to compute the offsets.
 */
package com.ralvavio.ulala.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvavio.ulala.R;

public class GuidePopup extends PopupWindow
{

  private String text;
  private Context context;
  private View anchorView;
  private View contentView;
  private int direction = 1;

  public GuidePopup(Context context, View anchorView, String text)
  {
    this(context, anchorView, text, 1);

  }

  public GuidePopup(Context context, View anchorView, String text, int direction)
  {
    super(context);
    this.context = context;
    this.anchorView = anchorView;
    this.text = text;
    this.direction = direction;
    initView();
  }

  private void initView()
  {
    setFocusable(true);
    setOutsideTouchable(true);
    if (direction == 1)
    {
      contentView = View.inflate(context, R.layout.layout_guide_pop, null);
    }
    else
    {
      contentView = View.inflate(context, R.layout.layout_guide_pop_top, null);
    }
    // The root of the inflated layout is itself the TextView.
    TextView tv = (TextView) contentView;
    tv.setText(text);
    setContentView(contentView);
    // A non-null background lets touches outside the popup dismiss it on older platform versions.
    setBackgroundDrawable(new BitmapDrawable());
    // Measuring now makes getMeasuredWidth and getMeasuredHeight valid in show, before the popup
    // has ever been laid out.
    contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  public void show()
  {
    if (anchorView != null)
    {
      int anchorHeight = anchorView.getHeight();
      int contentHeight = contentView.getMeasuredHeight();
      int contentWidth = contentView.getMeasuredWidth();
      if (direction == 1)
      {
        // The x offset centres the bubble on the anchor: an anchor 100 px wide and content 60 px
        // wide give -30 + 50 = 20.
        showAsDropDown(anchorView, (int) (contentWidth * 0.5f * -1 + anchorView.getWidth() * 0.5f), 0);
      }
      else
      {

        // The drop-down position starts at the anchor's bottom edge. Subtracting the anchor height
        // moves it to the top edge, and subtracting the content height places the bubble entirely
        // above the anchor.
        showAsDropDown(anchorView, (int) (contentWidth * 0.5f * -1 + anchorView.getWidth() * 0.5f), -contentHeight -
                                                                                                    anchorHeight);
      }
    }
  }
}
