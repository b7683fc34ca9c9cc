// Stand-in for the maker's common library (com.szlanyou.common.cipher.AESCipher, not available):
// AES/CBC/PKCS5Padding (javax.crypto); the output is Base64 of a random IV followed by the cipher text.
package com.szlanyou.common.cipher;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCipher extends BaseCipher {

	private static final int IV_SIZE = 16;

	private final SecretKeySpec key;
	private final Cipher cipher;

	/**
	 * @param key the key as Base64 text (every caller passes isBase64Key true)
	 */
	public AESCipher(String key, boolean isBase64Key) throws NoSuchAlgorithmException, NoSuchPaddingException {
		this.key = new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES");
		this.cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	}

	@Override
	public synchronized String encrypt(String plain)
			throws InvalidKeyException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException {
		byte[] iv = new byte[IV_SIZE];
		new SecureRandom().nextBytes(iv);
		init(Cipher.ENCRYPT_MODE, iv);
		byte[] body = cipher.doFinal(plain.getBytes("UTF-8"));
		byte[] out = new byte[IV_SIZE + body.length];
		System.arraycopy(iv, 0, out, 0, IV_SIZE);
		System.arraycopy(body, 0, out, IV_SIZE, body.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	@Override
	public synchronized String decrypt(String encrypted)
			throws InvalidKeyException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException {
		byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
		byte[] iv = new byte[IV_SIZE];
		System.arraycopy(in, 0, iv, 0, IV_SIZE);
		init(Cipher.DECRYPT_MODE, iv);
		return new String(cipher.doFinal(in, IV_SIZE, in.length - IV_SIZE), "UTF-8");
	}

	private void init(int mode, byte[] iv) throws InvalidKeyException {
		try {
			cipher.init(mode, key, new IvParameterSpec(iv));
		} catch (InvalidKeyException e) {
			throw e;
		} catch (GeneralSecurityException e) {
			throw new InvalidKeyException(e);
		}
	}
}
