/*
 * Encrypts ini values with AES in GCM mode and turns them back, both ways as Base64 text. crypt
 * draws a new random 12-byte IV on each call and writes it in front of the ciphertext and its tag.
 * decrypt splits the decoded bytes at that same offset. Both methods derive the same key on every
 * call, so text from crypt reads back, while input that is not Base64, is too short or fails the
 * tag check gives null.
 */
package com.st.microxplorer.plugins.userauth;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypt / decrypt the values of the ini file (AES, Base64 text)
 */
public class StringCryptAES {
  private static final String TRANSFORMATION = "AES/GCM/NoPadding";
  /**
   * Nonce length in bytes; decrypt uses it as the offset where the ciphertext starts.
   */
  private static final int IV_LENGTH = 12;
  /**
   * Tag length in bits, so doFinal appends 16 bytes to the ciphertext.
   */
  private static final int TAG_LENGTH = 128;

  /**
   * The key is the first 16 bytes of the SHA-256 digest of a fixed string, an AES-128 key that is
   * the same on every run; changing the string leaves every stored value unreadable.
   */
  private SecretKeySpec key() throws Exception {
    byte[] digest = MessageDigest.getInstance("SHA-256").digest("UserAuth.userauth2.ini".getBytes(StandardCharsets.UTF_8));
    return new SecretKeySpec(digest, 0, 16, "AES");
  }

  /**
   * @return the text encrypted, in Base64, null if it can't be encrypted
   */
  public String crypt(String text) {
    try {
      byte[] iv = new byte[IV_LENGTH];
      new SecureRandom().nextBytes(iv);
      Cipher cipher = Cipher.getInstance(TRANSFORMATION);
      cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_LENGTH, iv));
      byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
      // Layout is IV, then ciphertext with tag: a 6-byte text gives 12 + 6 + 16 = 34 bytes, which
      // is 48 Base64 characters.
      return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array());
    } catch (Exception e) {
      UserAuth.log.error("Unable to encrypt: " + e.getMessage());
      return null;
    }
  }

  /**
   * @return the text decrypted, null if it was not encrypted by {@link #crypt(String)}
   */
  public String decrypt(String text) {
    try {
      byte[] data = Base64.getDecoder().decode(text);
      Cipher cipher = Cipher.getInstance(TRANSFORMATION);
      cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_LENGTH, data, 0, IV_LENGTH));
      // Data shorter than the IV makes the parameter spec throw, and a wrong key or altered bytes
      // make doFinal throw; both end in null.
      return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
    } catch (Exception e) {
      return null;
    }
  }
}
