package com.lanrevan.callback;

/**
 * Told the outcome of PayInit.init(): "200" when the SDK is ready, "404" with the reason otherwise.
 */
public interface PayCallback {
	void onResult(String code, String message);
}
