package com.lanrevan.callback;

/**
 * The HTTP status code and the body text of a reply from the payment server.
 */
public class ApiResponse {
	private final int code;
	private final String body;

	public ApiResponse(int code, String body) {
		this.code = code;
		this.body = body;
	}

	public int getCode() {
		return code;
	}

	public String getBody() {
		return body;
	}
}
