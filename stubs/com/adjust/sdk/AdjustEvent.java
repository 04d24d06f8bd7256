// Stand-in for the Adjust SDK's AdjustEvent (Adjust analytics is not served): an event token with an
// optional order id and revenue.
package com.adjust.sdk;

public class AdjustEvent {
    public final String eventToken;
    public String orderId;
    public Double revenue;
    public String currency;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }
}
