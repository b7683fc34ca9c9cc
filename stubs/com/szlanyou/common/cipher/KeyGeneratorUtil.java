// Stand-in for the maker's common library (com.szlanyou.common.cipher.KeyGeneratorUtil, not available):
// a new random key for a cipher type, as Base64 text ("" for CipherType.None).
package com.szlanyou.common.cipher;

import android.util.Base64;

import com.szlanyou.common.enums.CipherType;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;

public final class KeyGeneratorUtil {

	private KeyGeneratorUtil() {
	}

	public static String generateBase64Key(CipherType type) {
		if (type == CipherType.None) {
			return "";
		}
		try {
			byte[] key = KeyGenerator.getInstance(type.getName()).generateKey().getEncoded();
			return Base64.encodeToString(key, Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
