/*
 * Stands in for the Play Store billing service so the Billing library can bind to it and talk to
 * it under Robolectric. install registers the bind intent with the shadow package manager and
 * builds a dynamic proxy for the library's service interface zzan. It attaches the proxy to a
 * Binder and hands that binder to matching bindService calls. Every call other than asBinder is
 * recorded in calls and answered as a success, carrying product details, an empty owned-purchase
 * list or a buy intent depending on the method.
 */
package com.torlefen.hazereverb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Plays the Play Store's billing service for the real Billing client: binds, answers each call. */
class PlayStore {
    /**
     * The price of 990000 micros is 0.99 in USD, which matches formattedPrice.
     */
    static final String GEM_100 = "{\"productId\":\"gem_100\",\"type\":\"inapp\",\"title\":\"100 gems\",\"name\":\"100 gems\","
            + "\"description\":\"A pile of gems\",\"skuDetailsToken\":\"t1\",\"oneTimePurchaseOfferDetails\":"
            + "{\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$0.99\"}}";
    /**
     * One entry per service call: the method name followed by each argument, with Bundles written
     * as their key sets.
     */
    final List<String> calls = new ArrayList<>();

    void install(Application app) throws Exception {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        // Makes the package manager resolve the bind intent to the vending package's billing
        // service.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
        Class<?> service = Class.forName("com.google.android.gms.internal.play_billing.zzan");
        Binder binder = new Binder();
        Object local = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            // asBinder is answered with the binder the proxy is attached to, and it is not
            // recorded.
            if (method.getName().equals("asBinder")) return binder;
            StringBuilder c = new StringBuilder(method.getName());
            for (Object a : args == null ? new Object[0] : args) c.append(' ').append(a instanceof Bundle ? ((Bundle) a).keySet() : a);
            calls.add(c.toString());

            if (method.getReturnType() == int.class) return 0; // billing supported, consumed
            // Any method not returning int gets a Bundle with RESPONSE_CODE 0. Three methods also
            // get the lists below, and any other method gets only the code.
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            switch (method.getName()) {
                case "zzl": // product details of ITEM_ID_LIST
                    ArrayList<String> details = new ArrayList<>();
                    // Only ids equal to gem_100 get details, so a request for ["gem_100","x"]
                    // returns a one-element DETAILS_LIST.
                    for (String id : ((Bundle) args[3]).getStringArrayList("ITEM_ID_LIST")) {
                        if (id.equals("gem_100")) details.add(GEM_100);
                    }
                    b.putStringArrayList("DETAILS_LIST", details);
                    break;
                case "zzj": // owned purchases: none left unconsumed
                    for (String k : new String[]{"INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST", "INAPP_DATA_SIGNATURE_LIST"}) {
                        b.putStringArrayList(k, new ArrayList<>());
                    }
                    break;
                case "zzg": // the purchase screen
                    // The returned buy intent wraps an empty Intent.
                    b.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
                    break;
            }
            return b;
        });
        // Attaching the proxy as the binder's local interface lets queryLocalInterface return the
        // proxy itself, so calls skip parcelling.
        binder.attachInterface((IInterface) local, "com.android.vending.billing.IInAppBillingService");
        // The bind is registered both for the implicit intent and for the same intent with an
        // explicit component, so either form the client uses connects to this binder.
        for (Intent i : new Intent[]{intent, new Intent(intent).setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name))}) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), binder);
        }
    }
}
