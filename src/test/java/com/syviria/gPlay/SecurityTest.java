/*
 * Checks that Security.verifyPurchase accepts only data signed with SHA1withRSA by the private
 * half of a freshly generated RSA key pair whose public half is passed as Base64, answers false
 * for changed data, a different signature or an empty key or signature, and throws IOException for
 * non-empty key text that does not decode to a public key.
 */
package com.syviria.gPlay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Test
    public void onlyAGoodSignatureOfTheKeyPasses() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        // The key goes in as Base64 of the X.509-encoded public key, the form verifyPurchase must
        // accept.
        String key = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        String data = "{\"purchaseToken\":\"t1\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.getEncoder().encodeToString(signer.sign());

        assertTrue(Security.verifyPurchase(key, data, signature));
        // Swapping the token changes the signed bytes, so the same signature must now fail.
        assertFalse(Security.verifyPurchase(key, data.replace("t1", "t2"), signature));
        assertFalse(Security.verifyPurchase(key, data, "bm90IGEgc2lnbmF0dXJl"));
        assertFalse(Security.verifyPurchase("", data, signature));
        assertFalse(Security.verifyPurchase(key, data, ""));
        assertThrows(IOException.class, () -> Security.verifyPurchase("YOUR_BASE64_ENCODED_PUBLIC_KEY", data, signature));
        assertThrows(IOException.class, () -> Security.verifyPurchase("bm90IGEga2V5", data, signature));
    }
}
