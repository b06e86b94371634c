package com.bririlix.animalsound.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a 16-byte key made from the seed (UTF-8, zero-padded or cut); the IV is
 * the same 16 bytes. Cipher text travels as Base64 (NO_WRAP).
 */
public class AesCipher {

    public static String encrypt(String plain, String seed) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE, seed).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String cipherText, String seed) throws Exception {
        byte[] out = cipher(Cipher.DECRYPT_MODE, seed).doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
        return new String(out, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String seed) throws Exception {
        byte[] key = Arrays.copyOf(seed.getBytes(StandardCharsets.UTF_8), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return cipher;
    }
}
