package com.ralvavio.ulala.registry;

/**
 * The code and message of a billing call's result (0 is success), also carried by
 * NetworkException.
 */
public class ErrorDetail
{
	private final int code;
	private final String message;

	public ErrorDetail(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return code == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
