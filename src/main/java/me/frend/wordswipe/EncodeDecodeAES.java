package me.frend.wordswipe;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with the given key and iv. Built from a plain msg it holds the encrypted emsg (Base64);
 * built from an emsg (msg null) it holds the decrypted msg.
 */
public class EncodeDecodeAES {

	private String msg;
	private String emsg;

	public EncodeDecodeAES(String key, String msg, String emsg, String iv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
		IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
		if (msg != null) {
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
			this.msg = msg;
			this.emsg = java.util.Base64.getEncoder().encodeToString(
					cipher.doFinal(msg.getBytes(StandardCharsets.UTF_8)));
		} else {
			cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
			this.emsg = emsg;
			this.msg = new String(cipher.doFinal(java.util.Base64.getDecoder().decode(emsg)),
					StandardCharsets.UTF_8);
		}
	}

	public String get_msg() {
		return msg;
	}

	public String get_emsg() {
		return emsg;
	}
}
