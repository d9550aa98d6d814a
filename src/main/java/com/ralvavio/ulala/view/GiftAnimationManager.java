/*
 * Queues incoming gifts and shows each one as a StaticGiftView banner inside a container, merging
 * repeats into a count instead of adding new banners. The constructor sets a disappearing
 * animation on the container and starts a PulseThread. Its handler shows the next queued gift
 * while fewer than two children are in the container. Each banner removes itself through its
 * finish callback, which frees a slot. Once release has run, the released flag turns every entry
 * point into a no-op.
 */
package com.ralvavio.ulala.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.LayoutTransition;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.model.UlalaGift;
import com.ralvavio.ulala.util.PulseThread;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class GiftAnimationManager {

    private Context context;
    private ViewGroup container;
    private PulseThread timer;
    private Queue<UlalaGift> pendingGifts;
    /**
     * Views now in the container; addGift uses this list to decide whether to show at once and to
     * find a banner to merge into.
     */
    private List<StaticGiftView> activeViews;
    private boolean released;

    public GiftAnimationManager(ViewGroup viewGroup, Context context) {
        this.context = context;
        this.container = viewGroup;

        LayoutTransition transition = new LayoutTransition();
        setupTransition(transition);

        container.setLayoutTransition(transition);

        pendingGifts = new LinkedList<>();
        activeViews = new ArrayList<>();
        timer = new PulseThread(new GiftHandler(this), 100);
        timer.start();
        timer.resumePulse();
    }

    /**
     * Only the DISAPPEARING animator is replaced, so banners removed by their finish callback
     * animate out with static_gift_gone.
     */
    private void setupTransition(LayoutTransition transition) {
        Animator disappearAnim = AnimatorInflater.loadAnimator(context, R.animator.static_gift_gone);
        transition.setAnimator(LayoutTransition.DISAPPEARING, disappearAnim);
    }

    private void showNextGift() {
        if(released) return;

        UlalaGift gift = pendingGifts.poll();
        if(gift == null) return;

        StaticGiftView view = new StaticGiftView(context, gift, new StaticGiftView.GiftFinishedListener() {
            @Override
            public void onGiftFinished(StaticGiftView view) {
                // A banner can finish after release; the flag keeps it from touching the
                // container, which release sets to null.
                if(!released) {
                    container.removeView(view);
                    activeViews.remove(view);
                }
            }
        });

        container.addView(view);
        activeViews.add(view);
        view.playEntrance();
    }

    private boolean canShowNext() {
        // Limits handler-driven shows to two children; the direct path in addGift skips this check
        // because it runs only when activeViews is empty.
        return !released && container.getChildCount() < 2;
    }

    public void release() {
        timer.terminate();
        released = true;
        context = null;
        container = null;
        activeViews.clear();
        pendingGifts.clear();
    }

    public void addGift(UlalaGift gift) {

        if(released || gift == null) return;

        // Example: while gift A is on screen, a second A raises that banner from x 1 to x 2 and
        // nothing is queued.
        if(activeViews.size() == 0) {
            pendingGifts.add(gift);
            showNextGift();
        } else {
            // Merge into a gift already on screen or already queued
            for (StaticGiftView view : activeViews) {
                if (gift.isSame(view.getUlalaGift())) {
                    view.increment();
                    return;
                }
            }

            // A queued match only gains one in its count, so it enters later already showing the
            // summed number.
            for(UlalaGift p : pendingGifts) {
                if(gift.isSame(p)) {
                    p.setNum(p.getNum()+1);
                    return;
                }
            }

            pendingGifts.add(gift);
        }
    }

    static class GiftHandler extends Handler {
        /**
         * Held weakly so pulse messages do not keep the manager reachable; once it is collected
         * they are ignored.
         */
        private final WeakReference<GiftAnimationManager> managerRef;

        public GiftHandler(GiftAnimationManager manager){
            managerRef = new WeakReference<GiftAnimationManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GiftAnimationManager manager = managerRef.get();
            if(manager == null) return;

            if(manager.canShowNext() && manager.pendingGifts.size() > 0) {
                manager.showNextGift();
            }
        }
    }

}
