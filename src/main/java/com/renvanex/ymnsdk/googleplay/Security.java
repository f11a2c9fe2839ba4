package com.renvanex.ymnsdk.googleplay;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a purchase was signed with the app's key: the purchase JSON's signature
 * (SHA1withRSA, base64) against the base64 X.509 public key of the app.
 */
class Security {
    private static final String KEY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * @return whether signature is the signature of signedData under the key
     * @throws IOException when the key is missing or not a valid RSA public key
     */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        PublicKey key = generatePublicKey(base64PublicKey);
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            return false;
        }
    }

    private static PublicKey generatePublicKey(String base64PublicKey) throws IOException {
        if (TextUtils.isEmpty(base64PublicKey)) {
            throw new IOException("no public key");
        }
        try {
            byte[] encoded = Base64.decode(base64PublicKey, Base64.DEFAULT);
            return KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(new X509EncodedKeySpec(encoded));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            throw new IOException("invalid public key", e);
        }
    }
}
