/*
 * Inflates a layout with three image buttons and a lyric view, and forwards button taps to one
 * callbacks object set through setCallbacks. The pause button toggles between pause and resume.
 * The paused flag decides which callback runs and which icon is shown. Restart and end pass
 * straight through to their callbacks.
 */
package com.ralvavio.ulala.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavio.ulala.R;

public class LrcPanel extends LinearLayout implements View.OnClickListener{

    private ImageView pauseButton;
    private ImageView restartButton;
    private ImageView endButton;
    private LrcView lrcView;

    /**
     * Flipped only inside onClick while callbacks are set, so taps made before setCallbacks change
     * neither this flag nor the icon.
     */
    private boolean paused = false;

    private LrcPanelCallbacks callbacks;

    public LrcPanel(Context context) {
        this(context, null);
    }

    public LrcPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as root attaches the layout's children here, which initViews
        // then finds by id; the lookups depend on this step running first.
        View.inflate(context, R.layout.layout_lrc_panel, this);
        this.initViews();
    }

    private void initViews() {
        pauseButton = (ImageView) this.findViewById(R.id.iv_pause);
        endButton = (ImageView) this.findViewById(R.id.iv_end);
        restartButton = (ImageView) this.findViewById(R.id.iv_restart);
        lrcView = (LrcView) this.findViewById(R.id.lrc_view);

        endButton.setOnClickListener(this);
        restartButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_pause:
                if(callbacks != null) {
                    // Worked case: the first tap finds paused false, calls onPause, sets paused
                    // true and shows the play icon; the second tap calls onResume and restores the
                    // pause icon.
                    if(paused) {
                        callbacks.onResume();
                        paused = false;
                        pauseButton.setImageResource(R.drawable.ic_kalaok_pause);
                    } else {
                        callbacks.onPause();
                        paused = true;
                        pauseButton.setImageResource(R.drawable.ic_kalaok_play);
                    }
                }
                break;
            case R.id.iv_restart:
                if(callbacks != null) {
                    callbacks.onRestart();
                }
                break;
            case R.id.iv_end:
                if(callbacks != null) {
                    callbacks.onEnd();
                }
                break;
            default:
                break;
        }
    }

    public void setCallbacks(LrcPanelCallbacks cb) {
        this.callbacks = cb;
    }

    /**
     * Receives the four button actions; onPause and onResume always alternate, starting with
     * onPause.
     */
    public interface LrcPanelCallbacks {

        void onPause();

        void onRestart();

        void onEnd();

        void onResume();
    }
}
