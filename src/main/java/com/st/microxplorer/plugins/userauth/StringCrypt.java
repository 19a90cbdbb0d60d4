package com.st.microxplorer.plugins.userauth;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypt the values of the old ini file, userauth.ini (DES, Base64 text)
 */
public class StringCrypt {
  private static final byte[] KEY = "UsrAuth1".getBytes(StandardCharsets.US_ASCII);

  /**
   * @return the text decrypted, null if it can't be decrypted
   */
  public String decrypt(String text) {
    try {
      Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "DES"));
      return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    } catch (Exception e) {
      return null;
    }
  }
}
