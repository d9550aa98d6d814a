package com.lanrevan.callback;

import com.lanrevan.data.PayOrder;

/**
 * Receives the flow events of a payment: the event number first, then the result or channel code,
 * an extra code and the order the event is about.
 */
public interface ResultHandler {
	void onExecuted(int event, int code, int extra, PayOrder order);
}
