/*
 * Routes most chat events into one abstract addToList, so subclasses implement that method and
 * override only the callbacks they need. End-of-live, tourist-change and watch-count events are
 * ignored by default. onBannedMsgReceived and the three room-member callbacks have no body here
 * and stay abstract for subclasses.
 */
package com.ralvavio.ulala.xmpp;

import com.ralvavio.ulala.util.AppUtils;

public abstract  class OnMessageReceiveListenerAdapter implements GroupChatListener.OnMessageReceiveListener {
    @Override
    public void onTextMessageReceived(UlalaMsg ulalaMsg) {
        addToList(ulalaMsg);
    }

    @Override
    public void onGiftMessageReceived(UlalaMsg ulalaMsg) {
        // Adds the gift when the count in attr1, parsed with parseIntSafe, is below
        // Integer.MAX_VALUE; for example "5" gives 5, which is added.
        if (AppUtils.parseIntSafe(ulalaMsg.getAttr1()) <Integer.MAX_VALUE){
            addToList(ulalaMsg);
        }

    }

    @Override
    public void onKickMessageReceived(UlalaMsg ulalaMsg) {
        addToList(ulalaMsg);
    }

    @Override
    public void onUnKickMessageReceived(UlalaMsg ulalaMsg) {
        addToList(ulalaMsg);
    }

    @Override
    public void onGagMessageReceived(UlalaMsg ulalaMsg) {
        addToList(ulalaMsg);
    }

    @Override
    public void onUnGagMessageReceived(UlalaMsg ulalaMsg) {
        addToList(ulalaMsg);
    }

    @Override
    public void onSystemMessageReceived(UlalaMsg ulalaMsg) {
        addToList(ulalaMsg);
    }

    @Override
    public void onColorMessageReceived(UlalaMsg ulalaMsg) {
        addToList(ulalaMsg);
    }

    /**
     * The end of a live session is ignored by default; subclasses override this to react.
     */
    @Override
    public void onEndLiveMessageReceived(UlalaMsg ulalaMsg) {

    }

    @Override
    public void onFollowMessageReceived(UlalaMsg ulalaMsg) {
        addToList(ulalaMsg);
    }

    @Override
    public void onShareMessageReceived(UlalaMsg ulalaMsg) {
        addToList(ulalaMsg);
    }

    @Override
    public void onTouristChangeListener(UlalaMsg ulalaMsg) {

    }

    @Override
    public void onAuctionWatchNumReceiver(UlalaMsg ulalaMsg) {

    }

    @Override
    public void onAuctionStartMsgReceiver(UlalaMsg ulalaMsg) {
        addToList(ulalaMsg);
    }

    @Override
    public void onAuctionHightPriceMsgReceiver(UlalaMsg ulalaMsg) {
        addToList(ulalaMsg);
    }

    @Override
    public void onAuctionEndMsgReceiver(UlalaMsg ulalaMsg) {
        addToList(ulalaMsg);
    }

    /**
     * Receives every message the defaults above accept, on GroupChatListener's handler thread.
     */
    public abstract void addToList(UlalaMsg msg);
}
