package com.lanrevan.callback;

/**
 * Told the outcome of one step, such as a dialog: a result code and the text it produced.
 */
public interface ResultCallback {
	void onResult(int code, String message);
}
