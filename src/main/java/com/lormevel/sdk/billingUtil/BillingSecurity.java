package com.lormevel.sdk.billingUtil;

import android.util.Base64;
import android.util.Log;

import com.lormevel.sdk.utils.SDKConstant;
import com.lormevel.sdk.utils.SDKStringUtil;

import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.Signature;

/**
 * Local check of a Play purchase: the signature over the purchase JSON must verify (SHA1withRSA)
 * with the app's Base64 X.509 public key. Any failure reads as not verified.
 */
public class BillingSecurity {

    public static boolean verifyPurchase(String productId, String base64PublicKey, String signedData, String signature) {
        if (SDKStringUtil.isNullOrEmpty(base64PublicKey) || SDKStringUtil.isNullOrEmpty(signedData)
                || SDKStringUtil.isNullOrEmpty(signature)) {
            Log.e(SDKConstant.GAME_LOG_TAG, "Purchase verification failed: missing data, productId=" + productId);
            return false;
        }
        try {
            PublicKey key = SDKStringUtil.getPublicKey(base64PublicKey);
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(SDKConstant.GAME_LOG_TAG, "Purchase verification failed, productId=" + productId + ": " + e);
            return false;
        }
    }
}
