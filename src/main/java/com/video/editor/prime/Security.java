/*
 * Decodes the base64 key into X.509 bytes for an RSA public key, then checks the base64-decoded
 * signature over the UTF-8 bytes of the signed data.
 */
package com.video.editor.prime;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's SHA1withRSA signature against the app's base64 public key.
 */
public class Security {
    /**
     * False for an empty argument, a key that does not decode, or a signature that does not match.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // Bad base64 makes Base64.decode throw IllegalArgumentException, and a bad key spec
            // makes generatePublic throw; both land in the catch below, like a malformed signature
            // does.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
