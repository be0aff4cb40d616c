/*
 * Computes MD5 digests as lowercase hexadecimal text, two characters per byte. The string version
 * hashes UTF-8 bytes and returns "" on failure. The byte-range version returns null for null data
 * or any exception.
 */
package qsbk.app.utils;

import java.security.MessageDigest;

public class Md5 {

	/**
	 * MD5加密（32位）
	 */
	public static String MD5(String str) {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		byte[] byteArray = null;
		try {
			byteArray = str.getBytes("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		byte[] md5Bytes = md5.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			// Masking makes a byte of -1 become 255, so toHexString gives "ff" rather than
			// "ffffffff".
			int val = ((int) md5Bytes[i]) & 0xff;
			// A value such as 10 would give just "a", so the zero keeps it as "0a" and the output
			// at 32 characters.
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}

	public static String MD5(byte[] data, int offset, int length) {
		if (data == null) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(data, offset, length);
			byte[] md5Bytes = digest.digest();
			StringBuffer hexValue = new StringBuffer();
			for (int i = 0; i < md5Bytes.length; i++) {
				int val = ((int) md5Bytes[i]) & 0xff;
				if (val < 16) {
					hexValue.append("0");
				}
				hexValue.append(Integer.toHexString(val));
			}
			return hexValue.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * MD5加密（16位）
	 */
	public static String MD5_16(String str) {
		// Keeps characters 8 to 23, the middle 16 of the 32-character hex string.
		return Md5.MD5(str).substring(8, 24);
	}
}
