package com.evvimex.baymot.activity;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decodes the channel list: a hex string of AES/CBC data without padding, keyed with
 * BaymotApplication.tokenPrimary and tokenSecondary as IV. The callers trim the zero padding.
 */
public final class PayloadDecoder {

	public byte[] decode(String text) throws Exception {
		byte[] data = new byte[text.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		}
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE,
				new SecretKeySpec(BaymotApplication.tokenPrimary.getBytes("UTF-8"), "AES"),
				new IvParameterSpec(BaymotApplication.tokenSecondary.getBytes("UTF-8")));
		return cipher.doFinal(data);
	}
}
