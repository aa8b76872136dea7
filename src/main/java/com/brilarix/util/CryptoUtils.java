/*
 * Encrypts or decrypts a whole file with AES under a string key and writes the result into the
 * app's private file storage. The two public entry points differ only in the cipher mode they pass
 * to one shared routine. That routine wraps each listed checked failure in CryptoException.
 */
package com.brilarix.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
	private static final String ALGORITHM = "AES";
	private static final String TRANSFORMATION = "AES";

	public static void encrypt(String key, File inputFile, String outputFile,
			Context context) throws CryptoException {
		doCrypto(Cipher.ENCRYPT_MODE, key, inputFile, outputFile, context);
	}

	public static void decrypt(String key, File inputFile, String outputFile,
			Context context) throws CryptoException {
		doCrypto(Cipher.DECRYPT_MODE, key, inputFile, outputFile, context);
	}

	private static void doCrypto(int cipherMode, String key, File inputFile,
			String outputFile, Context context) throws CryptoException {
		try {
			// The key string's UTF-8 bytes are used directly as the AES key, so their count must
			// be 16, 24 or 32. A 16-character ASCII key gives 16 bytes; other lengths make init
			// throw InvalidKeyException.
			Key secretKey = new SecretKeySpec(key.getBytes("UTF8"), ALGORITHM);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(cipherMode, secretKey);

			FileInputStream ifs = new FileInputStream(inputFile);
			try {
				// The buffer is sized to the whole file, with its long length cast to int.
				byte[] inputByte = new byte[(int) inputFile.length()];

				ifs.read(inputByte); 

				// The whole input goes through one doFinal call rather than being streamed.
				byte[] outputBytes = cipher.doFinal(inputByte);

				// MODE_PRIVATE replaces any existing file of that name and keeps it readable only
				// by this app.
				FileOutputStream fos = context.openFileOutput(outputFile,
						context.MODE_PRIVATE);
				try {
					fos.write(outputBytes);
				} finally {
					fos.close();
				}
			} finally {
				ifs.close();
			}

		} catch (NoSuchPaddingException | NoSuchAlgorithmException
				| InvalidKeyException | BadPaddingException
				| IllegalBlockSizeException | IOException e) {
			throw new CryptoException("Error encrypting/decrypting file", e);
		}

	}
}
