/*
 * Encrypts and decrypts strings with triple DES in CBC mode under a key given as text, with Base64
 * for the ciphertext. Both directions use the same fixed iv, so a text decodes only with the key
 * it was encoded with.
 */
package com.Android.elecfeeinfosystem.util;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

// 3DES加解密（DESede/CBC/PKCS5Padding），密文以Base64传输
public class Des3Encryption {
	// 向量
	private final static String iv = "01234567";
	// 编码
	private final static String encoding = "UTF-8";

	private static Key getKey(String secretKey) throws Exception {
		// DESedeKeySpec uses the first 24 bytes of the key text and throws InvalidKeyException
		// when fewer than 24 are given; extra bytes are ignored.
		DESedeKeySpec spec = new DESedeKeySpec(secretKey.getBytes(encoding));
		SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
		return keyfactory.generateSecret(spec);
	}

	// 加密
	public static String encode(String plainText, String secretKey) throws Exception {
		Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
		// The iv must be 8 bytes, the DES block size; it is the same for encode and decode.
		cipher.init(Cipher.ENCRYPT_MODE, getKey(secretKey), new IvParameterSpec(iv.getBytes()));
		byte[] encryptData = cipher.doFinal(plainText.getBytes(encoding));
		return Base64.encodeToString(encryptData, Base64.NO_WRAP);
	}

	// 解密
	public static String decode(String encryptText, String secretKey) throws Exception {
		Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, getKey(secretKey), new IvParameterSpec(iv.getBytes()));
		// Input must be Base64 without line breaks, as encode produces; with a wrong key the
		// padding check usually fails and throws BadPaddingException.
		byte[] decryptData = cipher.doFinal(Base64.decode(encryptText, Base64.NO_WRAP));
		return new String(decryptData, encoding);
	}
}
