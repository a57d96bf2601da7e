/*
 * Hashes a string with MD5 or SHA-1 and returns the digest as lowercase hex; a null input is
 * hashed as the empty string.
 */
package com.braneria.sdk.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

  public enum Algorithm {
    MD5("MD5"), SHA1("SHA-1");

    private String name;

    Algorithm(String name) {
      this.name = name;
    }

    public String toString() {
      return name;
    }

    public static Algorithm toEnum(String name) {
      // Any name other than "MD5" or "SHA-1" falls back to MD5.
      return name.equals("MD5") ? MD5 : (name.equals("SHA-1") ? SHA1 : MD5);
    }
  }

  public static String hash(String val, Algorithm algorithm) {
    try {
       if (val == null) val = "";
       MessageDigest md = MessageDigest.getInstance(algorithm.toString());
       byte[] digest = md.digest(val.getBytes());
       // Signum 1 keeps the value non-negative, and a zero-padded width of two hex digits per byte
       // keeps leading zeros: 32 characters for MD5's 16 bytes, 40 for SHA-1's 20.
       BigInteger bigInt = new BigInteger(1,digest);
       int paddingLen = digest.length << 1; // ie. [digest.length * 2] == [digest.length << 1]
       String padding = "%0" + paddingLen + "x";
       return String.format(padding, bigInt);
    } catch(NoSuchAlgorithmException e) {
       // Shouldn't ever happen, so AssertionError to crash early if it does
       throw new AssertionError(e);
    }
  }

  public static String hashMd5(String val) {
    return hash(val, Algorithm.MD5);
  }

  public static String hashSha1(String val) {
    return hash(val, Algorithm.SHA1);
  }
}
