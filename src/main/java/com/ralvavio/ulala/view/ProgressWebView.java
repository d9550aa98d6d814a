/*
 * A WebView that lays a thin horizontal ProgressBar over its content and reports page titles. The
 * ProgressChromeClient installed in the constructor updates the bar while a page loads, hides it
 * at 100, and passes each received title to onTitleChanged, which forwards it to the TitleListener
 * if one is set. onScrollChanged moves the bar with the scroll offset so it stays at the top of
 * the visible area. Detaching removes the bar and drops both references, after which progress
 * events and setProgressDrawable do nothing.
 */
package com.ralvavio.ulala.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.ralvavio.ulala.util.AppUtils;

public class ProgressWebView extends WebView {
    private Context context = null;
    private ProgressBar progressBar = null;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);

        progressBar.setPadding(0, 0, 0, 0);

        progressBar.setProgressDrawable(getResources().getDrawable(android.R.drawable.progress_horizontal));

        // WebView lays out children with AbsoluteLayout params: full width, 5dp tall, placed at x
        // 0 and y -2dp, so the bar's top sits 2dp above the content's top edge.
        AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 5.0F),
                0, AppUtils.dpToPx(context, -2.0F));
        progressBar.setLayoutParams(param);
        addView(progressBar);
        setWebChromeClient(new ProgressChromeClient());
    }

    public void onTitleChanged(String title) {
        if (listener != null)
            listener.onTitle(title);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (progressBar != null) {
            this.removeView(progressBar);
        }
        this.listener = null;
        this.progressBar = null;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (progressBar != null) {
            LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
            // l and t are the new scroll offsets. Placing the bar there, minus the same 2dp, keeps
            // it at the visible top; scrolling 300px down with 2dp equal to 6px gives y 294.
            lp.x = l;
            lp.y = t - AppUtils.dpToPx(context, 2.0F);
            progressBar.setLayoutParams(lp);
        }
        // The bar is repositioned before the superclass handles the scroll.
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public interface TitleListener {
        void onTitle(String title);
    }

    private TitleListener listener;

    public void setListeners(TitleListener listener) {
        this.listener = listener;
    }

    /**
     * Takes a drawable resource id and replaces the bar's drawable while the bar exists.
     */
    public void setProgressDrawable(int drawableId) {
        if (progressBar != null) {
            progressBar.setProgressDrawable(context.getResources().getDrawable(drawableId));
        }
    }

    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressBar != null) {
                // Reaching 100 hides the bar, and any lower value shows it again, so it reappears
                // when a new load starts. The superclass callback runs only while the bar exists.
                if (newProgress == 100) {
                    progressBar.setVisibility(GONE);
                } else {
                    if (progressBar.getVisibility() == GONE)
                        progressBar.setVisibility(VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            onTitleChanged(title);

        }
    }

}
