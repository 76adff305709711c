package dalrenix.state;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encoding of the statistics file. The text is encrypted with AES (CBC, PKCS5 padding)
 * under a key taken from the SHA-256 of the pass phrase, a random IV goes in front, and the whole is
 * written as Base64, so the result is plain ASCII as GameState.load needs.
 */
public class TextCipher {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    public static String encrypt(String pass, String text) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keyFor(pass), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] all = Arrays.copyOf(iv, IV_LENGTH + body.length);
        System.arraycopy(body, 0, all, IV_LENGTH, body.length);
        return Base64.encodeToString(all, Base64.NO_WRAP);
    }

    public static String decrypt(String pass, String encoded) throws Exception {
        byte[] all = Base64.decode(encoded, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keyFor(pass), new IvParameterSpec(all, 0, IV_LENGTH));
        byte[] body = cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH);
        return new String(body, StandardCharsets.UTF_8);
    }

    // AES-128 key: the first 16 bytes of the pass phrase's SHA-256
    private static SecretKeySpec keyFor(String pass) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(pass.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, 0, 16, "AES");
    }
}
