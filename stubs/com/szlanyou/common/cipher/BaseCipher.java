// Stand-in for the maker's common library (com.szlanyou.common.cipher.BaseCipher, not available):
// text in, Base64 cipher text out, and back.
package com.szlanyou.common.cipher;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public abstract class BaseCipher {

	public abstract String encrypt(String plain) throws InvalidKeyException, UnsupportedEncodingException,
			IllegalBlockSizeException, BadPaddingException;

	public abstract String decrypt(String encrypted) throws InvalidKeyException, UnsupportedEncodingException,
			IllegalBlockSizeException, BadPaddingException;
}
