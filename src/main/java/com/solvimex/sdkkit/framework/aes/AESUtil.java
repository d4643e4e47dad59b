/*
 * The key's UTF-8 bytes are cut or zero-padded to exactly 16 by Arrays.copyOf, so any key length
 * gives an AES-128 key. Output is single-line Base64. Any failure, including a length beyond the
 * content, prints the stack trace and returns "".
 */
package com.solvimex.sdkkit.framework.aes;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
	/** 用 16 字节的 key 以 AES/ECB/PKCS5Padding 加密 content 的前 length 个字符，返回 Base64 */
	public static String s_Encryption(String content, int length, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
			byte[] data = content.substring(0, length).getBytes(StandardCharsets.UTF_8);
			return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
