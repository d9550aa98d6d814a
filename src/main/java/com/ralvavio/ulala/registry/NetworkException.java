/*
 * Checked exception carrying an ErrorDetail; every constructor ends in the (ErrorDetail,
 * Exception) one, which takes its message from the detail and keeps the cause.
 */
package com.ralvavio.ulala.registry;

public class NetworkException extends Exception
{
	ErrorDetail error;

	public NetworkException(int code, String message) {
		this(new ErrorDetail(code, message));
	}

	public NetworkException(int code, String message, Exception e) {
		this(new ErrorDetail(code, message), e);
	}

	public NetworkException(ErrorDetail error) {
		// Passes a null cause, so getCause() returns null.
		this(error, null);
	}

	public NetworkException(ErrorDetail error, Exception e) {
		super(error.getMessage(), e);
		this.error = error;
	}

	public ErrorDetail getError() {
		return error;
	}
}
