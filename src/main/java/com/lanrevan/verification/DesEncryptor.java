package com.lanrevan.verification;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesEncryptor
{
  public static String encryptDes(String data, String keyString)
    throws Exception
  {
    String des = keyString;
    byte[] keybyte = des.getBytes();
    DESedeKeySpec dks = new DESedeKeySpec(keybyte);
    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
    SecretKey key = keyFactory.generateSecret(dks);
    Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
    IvParameterSpec iv = new IvParameterSpec("01234567".getBytes());
    int i = 1;
    cipher.init(i, key, iv);
    byte[] inBytes = data.getBytes("utf-8");
    return Base64Encoder.encode(cipher.doFinal(inBytes));
  }
  
  public static String toHex(byte[] bytes)
  {
    StringBuilder builder = new StringBuilder(2 * bytes.length);
    for (byte b : bytes)
    {
      String str = Integer.toHexString(b & 0xFF);
      if (str.length() == 1) {
        builder.append("0");
      }
      builder.append(str);
    }
    return builder.toString();
  }
  
  public static class Base64Encoder
  {
    private static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    
    public static String encode(byte[] bytes)
    {
      int dataLen = bytes.length;
      StringBuffer sbuf = new StringBuffer(bytes.length * 3 / 2);
      int i = 0 + dataLen;
      int bits = 0;
      int sl = i - 3;
      int dp = 0;
      int bb = 0;

      while (dp <= sl)
      {
        bits = ((bytes[dp] & 0xFF) << 16 | (bytes[(dp + 1)] & 0xFF) << 8 | bytes[(dp + 2)] & 0xFF);
        sbuf.append(alphabet[(bits >> 18 & 0x3F)]);
        sbuf.append(alphabet[(bits >> 12 & 0x3F)]);
        sbuf.append(alphabet[(bits >> 6 & 0x3F)]);
        sbuf.append(alphabet[(bits >> 0 & 0x3F)]);
        dp += 3;
        // a space is inserted after every 15 encoded groups
        if (bb++ >= 14)
        {
          bb = 0;
          sbuf.append(" ");
        }
      }
      if (dp == 0 + dataLen - 2)
      {
        bits = (bytes[dp] & 0xFF) << 16 | (bytes[(dp + 1)] & 0xFF) << 8;
        sbuf.append(alphabet[(bits >> 18 & 0x3F)]);
        sbuf.append(alphabet[(bits >> 12 & 0x3F)]);
        sbuf.append(alphabet[(bits >> 6 & 0x3F)]);
        sbuf.append("=");
      }
      else if (dp == 0 + dataLen - 1)
      {
        bits = (bytes[dp] & 0xFF) << 16;
        sbuf.append(alphabet[(bits >> 18 & 0x3F)]);
        sbuf.append(alphabet[(bits >> 12 & 0x3F)]);
        sbuf.append("==");
      }
      return sbuf.toString();
    }
  }
}
