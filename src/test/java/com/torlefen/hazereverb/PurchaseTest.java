/*
 * Drives the SDK's in-app purchase flow end to end under Robolectric. Each test starts a charge
 * through FlyFunGameApi.Charge, waits for PlayStore to log a new zzg call, and then plays the
 * store's answer by calling BillingWrapper.onPurchasesUpdated with purchases the test builds and
 * signs itself. The static RSA key pair links the two ends: charge installs its public half as the
 * app's Google Play key and purchase signs with the private half, so only a purchase signed over
 * other data fails the check. Background work is driven by idling the main looper in bounded
 * polling loops of at most 500 rounds of 20 ms. Results are checked through nextJson,
 * UnityPlayer.messages, the fixture server's orders and requests, the Adjust stub's tracked events
 * and PlayStore's call log.
 */
package com.torlefen.hazereverb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.lormevel.sdk.GameSDK;
import com.lormevel.sdk.billingUtil.BillingWrapper;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Collections;

import stub.gameserver.GameServer;

/** Purchases from FlyFunGameApi.Charge through the real Billing client; PlayStore plays the store. */
public class PurchaseTest extends GameFixture {
    /**
     * Static and created only when still null, so every test and every charge in the class shares
     * one key pair. A purchase verifies only when its signature and the key installed by charge
     * both come from this pair.
     */
    static KeyPair storeKey;
    PlayStore store = new PlayStore();

    @Override
    void beforeStart() throws Exception {
        store.install(RuntimeEnvironment.getApplication());
        if (storeKey == null) storeKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    }

    /** Charges gem_100 for 99 cents and waits for the store's purchase screen; returns the server's order. */
    GameServer.Order charge(String cpOrderId) throws Exception {
        // This is set before each charge. getEncoded gives the X.509 encoding of the public key,
        // here in Base64 without line breaks, which is the same key form that
        // SdkRulesTest.purchaseSignatureCheck passes to BillingSecurity.verifyPurchase.
        GameSDK.getInstance().gameSetting.setAppGPBase64Key(Base64.encodeToString(storeKey.getPublic().getEncoded(), Base64.NO_WRAP));
        // Counts the zzg calls already logged, so the loop below waits for a new one rather than
        // stopping on one left by an earlier charge in the same test.
        long screens = store.calls.stream().filter(c -> c.startsWith("zzg")).count();
        // The amount "99" is in cents. paidPurchase expects it unchanged as orderAmountUsd in the
        // server order, and as revenue 0.99 in the Adjust event.
        FlyFunGameApi.Charge("99", "", "", "USD", "", "gem_100", "100 gems", "A pile of gems", cpOrderId, "acc-1", "S1", "", "extra");
        // Waits at most 500 rounds of 20 ms, about 10 s, and idles the main looper in each round
        // so posted work runs. On timeout the loop falls through and the lookup below may give
        // null.
        for (int i = 0; i < 500 && store.calls.stream().filter(c -> c.startsWith("zzg")).count() == screens; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // pendingOrderId is read only after the wait, so the charge has had time to set it before
        // it is used as the key into the server's orders.
        return server.orders.get(BillingWrapper.getInstance().pendingOrderId);
    }

    /** The purchase as the Play Store signs it (a forged one is signed over other data). */
    static Purchase purchase(GameServer.Order order, int state, boolean forged) throws Exception {
        String json = new JSONObject().put("orderId", "GPA." + order.sdkOrderId).put("packageName", "com.torlefen.hazereverb")
                .put("productId", "gem_100").put("purchaseTime", 1).put("purchaseState", state)
                .put("purchaseToken", "token-" + order.sdkOrderId).put("obfuscatedProfileId", order.sdkOrderId)
                .put("obfuscatedAccountId", order.request.getString("cpOrderId")).put("acknowledged", false).toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(storeKey.getPrivate());
        // A forged purchase is signed over the JSON plus a trailing space, while the Purchase
        // below carries the JSON alone. Its signature is well formed but does not match its data.
        signer.update((forged ? json + " " : json).getBytes("UTF-8"));
        return new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
    }

    static void storeAnswers(int code, Purchase... purchases) {
        // Calls the listener directly, as the store would. With no purchases, the list passed is
        // null rather than empty.
        BillingWrapper.getInstance().onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(code).build(),
                purchases.length == 0 ? null : Arrays.asList(purchases));
    }

    @Test
    public void queryProducts() throws Exception {
        BillingWrapper.getInstance().queryProductInfo(Collections.singletonList("gem_100"), "inapp");
        assertEquals("{\"event\":\"onSDKQueryProductSuccess\",\"products\":[\"gem_100 $0.99\"]}", nextJson().toString());
        BillingWrapper.getInstance().queryProductInfo(Collections.singletonList("gem_999"), "inapp");
        assertEquals("{\"event\":\"onSDKQueryProductFail\",\"code\":0}", nextJson().toString());
    }

    @Test
    public void paidPurchase() throws Exception {
        guestLogin();
        GameServer.Order order = charge("cp-paid");
        assertEquals("gem_100", order.request.getString("productId"));
        assertEquals("acc-1", order.request.getString("cpAccountId"));
        assertEquals("99", order.request.getString("orderAmountUsd"));
        Purchase paid = purchase(order, 0, false);
        storeAnswers(0, paid);
        storeAnswers(0, paid); // delivered twice while the first is on its way: handled once
        JSONObject success = nextJson();
        assertEquals("onSDKPaySuccess", success.getString("event"));
        assertEquals(order.sdkOrderId, success.getString("orderId"));
        assertEquals("paid", order.state);
        // Exactly one sdk_order_success request is expected, although the same purchase was
        // delivered twice.
        assertEquals(1, server.requests.stream().filter(p -> p.endsWith("sdk_order_success")).count());
        AdjustEvent revenue = Adjust.trackedEvents.get(0);
        assertEquals("hzrvbpay0001", revenue.eventToken);
        // The 99-cent charge becomes 99 / 100 = 0.99 dollars, compared within 1e-9.
        assertEquals(0.99, revenue.revenue, 1e-9);
        // The Adjust order id is the Play order id, GPA. followed by the SDK order id, taken from
        // the purchase JSON.
        assertEquals("GPA." + order.sdkOrderId, revenue.orderId);
        // the store is told to acknowledge (zzd), then to consume (zze) the token
        String token = " token-" + order.sdkOrderId + " ";
        // The token is wrapped in spaces so it cannot match inside a longer token in another
        // call's text. Waiting for zze alone is enough before both asserts below.
        for (int i = 0; i < 500 && store.calls.stream().noneMatch(c -> c.startsWith("zze") && c.contains(token)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(store.calls.stream().anyMatch(c -> c.startsWith("zzd") && c.contains(token)));
        assertTrue(store.calls.stream().anyMatch(c -> c.startsWith("zze") && c.contains(token)));
        assertFalse(BillingWrapper.getInstance().purchasing);
    }

    @Test
    public void cancelledPendingAndForgedPurchasesFail() throws Exception {
        guestLogin();
        GameServer.Order order = charge("cp-1");
        // one purchase at a time: a second charge while the store screen is up is dropped
        FlyFunGameApi.Charge("99", "", "", "USD", "", "gem_100", "100 gems", "A pile of gems", "cp-2", "acc-1", "S1", "", "extra");
        // Response code 1 is the Billing library's USER_CANCELED, and here it comes with no
        // purchases.
        storeAnswers(1);
        assertEquals("{\"event\":\"onSDKPayFailed\",\"code\":4001,\"msg\":\"payment failed or in pending\"}", nextJson().toString());
        // The failure is reported to the server as a memo of the form Android_eCode_<code>.
        assertEquals("Android_eCode_4001", memo(order));
        assertTrue(server.orders.values().stream().noneMatch(o -> o.request.optString("cpOrderId").equals("cp-2")));

        // The Billing library reads purchaseState 4 as PENDING, and the test expects code 13006
        // for it.
        storeAnswers(0, purchase(charge("cp-3"), 4, false));
        assertEquals(13006, nextJson().getInt("code"));

        order = charge("cp-4");
        storeAnswers(0, purchase(order, 0, true));
        assertEquals(13003, nextJson().getInt("code"));
        // The forged purchase's code 13003 also reaches the server as the memo.
        assertEquals("Android_eCode_13003", memo(order));
        // Across all three failures, no success message ever reached the game.
        assertTrue(UnityPlayer.messages.stream().noneMatch(m -> m.contains("onSDKPaySuccess")));
    }

    /** The failure the SDK reported to the server for the order. */
    String memo(GameServer.Order order) throws Exception {
        // Polls the same way as charge, for about 10 s, because the memo may be set only after
        // main-looper work runs. It returns null on timeout.
        for (int i = 0; i < 500 && order.memo == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return order.memo;
    }
}
