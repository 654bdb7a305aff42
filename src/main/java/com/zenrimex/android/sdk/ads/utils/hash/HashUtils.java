/*
 * Hashes strings to lowercase hex MD5.
 */
package com.zenrimex.android.sdk.ads.utils.hash;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

	/** Hex MD5 of the UTF-8 bytes of value. */
	public static String hash(String value) {
		try {
			// String.valueOf turns null into "null", so a null input hashes the same as that
			// four-letter string.
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff and formatting with %02x gives two digits per byte, 32
				// characters in all. For example, byte -1 becomes "ff" and byte 10 becomes "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
