package com.ralvavio.ulala;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralvavio.ulala.model.UlalaGift;
import com.ralvavio.ulala.view.GiftView;
import com.ralvavio.ulala.view.GiftViewFactory;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Plays the full-screen gift animations one after another in the given layout. Gifts that have no
 * full-screen view are refused.
 */
public class GiftQueuePlayer implements GiftView.GiftAnimationListener {
    private RelativeLayout container;
    private final Queue<GiftView> pendingGifts = new LinkedList<>();
    private boolean playing;

    public GiftQueuePlayer(RelativeLayout container) {
        this.container = container;
    }

    /**
     * Returns false when the gift has no full-screen animation or the player is released.
     */
    public boolean addGift(UlalaGift gift) {
        if (container == null || gift == null) {
            return false;
        }
        GiftView view = GiftViewFactory.create(container.getContext(), gift);
        if (view == null) {
            return false;
        }
        pendingGifts.add(view);
        if (!playing) {
            playNext();
        }
        return true;
    }

    private void playNext() {
        GiftView view = pendingGifts.poll();
        if (container == null || view == null) {
            playing = false;
            return;
        }
        playing = true;
        container.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.playGift(this);
    }

    @Override
    public void onGiftAnimationEnd(GiftView gift) {
        if (container != null) {
            container.removeView(gift);
        }
        playNext();
    }

    public void release() {
        pendingGifts.clear();
        if (container != null) {
            container.removeAllViews();
        }
        container = null;
        playing = false;
    }
}
