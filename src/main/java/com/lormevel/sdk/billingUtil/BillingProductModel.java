/*
 * Copies a store product's id, name, description and one-time purchase price into a plain mutable
 * object that the query callback hands to the game; the getters and setters only read or overwrite
 * these copied fields.
 */
package com.lormevel.sdk.billingUtil;

import com.android.billingclient.api.ProductDetails;

public class BillingProductModel {
    public String productId;
    public String name;
    public String descriptionString;
    /**
     * Price in micro-units of the currency, kept as a double: a price of 1.99 arrives as 1990000
     * micros. It stays 0 when the product has no one-time offer.
     */
    public double priceAmountMicros;
    public String formattedPrice;
    public String priceCurrencyCode;


    public BillingProductModel(ProductDetails product) {
        productId = product.getProductId();
        name = product.getName();
        descriptionString = product.getDescription();
        // Only one-time products carry these offer details; for other product types the three
        // price fields keep their defaults, 0 and null.
        if (product.getOneTimePurchaseOfferDetails() != null){
            priceAmountMicros = product.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
            priceCurrencyCode = product.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
            formattedPrice = product.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }
    }

    public String getDescriptionString() {
        return descriptionString;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public String getName() {
        return name;
    }

    public double getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getProductId() {
        return productId;
    }

    public void setDescriptionString(String descriptionString) {
        this.descriptionString = descriptionString;
    }

    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPriceAmountMicros(double priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

}
