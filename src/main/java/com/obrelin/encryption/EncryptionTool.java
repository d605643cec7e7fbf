/*
 * Encrypts text with AES in CBC mode using a key and IV the caller passes in; KEY and IV hold
 * constant values for that.
 */
package com.obrelin.encryption;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionTool {
	// 16 个字符，AES-128
	public static final String KEY = "wZ7k2Qm9Lp4Xr8Td";
	public static final String IV = "h3Nc6Vb1Js5Ye0Ua";

	/**
	 * AES/CBC/PKCS5Padding 加密 UTF-8 文本，结果为不换行的 Base64
	 */
	public static String aesEncryptStringWithBase64(String text, String key, String iv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// Key and IV are taken as UTF-8 bytes, so 16 single-byte characters give 16 bytes. An IV
		// that is not 16 bytes, or a key that is not 16, 24 or 32 bytes, makes init throw.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
				new IvParameterSpec(iv.getBytes("UTF-8")));
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
