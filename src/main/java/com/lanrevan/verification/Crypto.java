package com.lanrevan.verification;

import com.lanrevan.data.ErrorCodes;
import com.lanrevan.exception.PayException;

import java.security.MessageDigest;

/**
 * Signs request bodies: the signature is the MD5 digest of the text, in lower-case hex.
 */
public class Crypto {
	public static String encrypt(String text) throws PayException {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return DesEncryptor.toHex(digest.digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new PayException(ErrorCodes.INTERNAL_ERROR, "encrypt error:" + e.getMessage(), e);
		}
	}
}
