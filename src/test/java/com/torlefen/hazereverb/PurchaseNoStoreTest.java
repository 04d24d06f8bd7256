/*
 * Checks Charge and product queries when no Play Store service is registered, so billing cannot
 * connect. The failures come in turn from input validation, the login check and the store.
 */
package com.torlefen.hazereverb;

import static org.junit.Assert.assertEquals;

import com.lormevel.sdk.billingUtil.BillingWrapper;

import org.junit.Test;

import java.util.Collections;

/** Without a Play Store on the device (plain Robolectric) the real Billing client never connects. */
public class PurchaseNoStoreTest extends GameFixture {
    @Test
    public void purchaseChecksLoginAndStoreUnavailable() throws Exception {
        // An empty sixth argument is rejected with 3001 before login is checked.
        FlyFunGameApi.Charge("99", "", "", "USD", "", "", "100 gems", "A pile of gems", "cp-1", "acc-1", "S1", "", "extra");
        assertEquals(3001, nextJson().getInt("code"));
        // With a product id but no login, the call fails with 4102.
        FlyFunGameApi.Charge("99", "", "", "USD", "", "gem_100", "100 gems", "A pile of gems", "cp-1", "acc-1", "S1", "", "extra");
        assertEquals(4102, nextJson().getInt("code"));
        guestLogin();
        FlyFunGameApi.Charge("99", "", "", "USD", "", "gem_100", "100 gems", "A pile of gems", "cp-1", "acc-1", "S1", "", "extra");
        // Once logged in, the missing store shows up as a pay failure with 3201.
        assertEquals("{\"event\":\"onSDKPayFailed\",\"code\":3201,\"msg\":\"payment failed or in pending\"}", nextJson().toString());
        // A direct product query meets the same unavailable store and also fails with 3201.
        BillingWrapper.getInstance().queryProductInfo(Collections.singletonList("gem_100"), "inapp");
        assertEquals("{\"event\":\"onSDKQueryProductFail\",\"code\":3201}", nextJson().toString());
    }
}
