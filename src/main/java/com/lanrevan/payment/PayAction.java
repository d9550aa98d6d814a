package com.lanrevan.payment;

import java.io.Serializable;

/**
 * A payment step that runs against a PayResult; it is serializable so it can be passed around
 * with the request.
 */
public abstract class PayAction implements Serializable {
	public static long serialId = -5761748248140226646L;

	public abstract void execute(PayResult paramPayResult);
}
