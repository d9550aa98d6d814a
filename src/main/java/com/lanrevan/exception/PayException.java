package com.lanrevan.exception;

import com.lanrevan.data.Messages;

/**
 * A payment failure carrying one of the ErrorCodes (or a code sent by the server) with its message.
 */
public class PayException extends Exception {
	private final int code;

	public PayException(int code, String message) {
		super(message);
		this.code = code;
	}

	public PayException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	/**
	 * The message is a template whose {0}, {1}... are filled from args.
	 */
	public PayException(Throwable cause, int code, String message, Object[] args) {
		super(Messages.format(message, args), cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
