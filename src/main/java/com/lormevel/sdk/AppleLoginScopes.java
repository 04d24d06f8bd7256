/*
 * Builds the scope list holding just the name scope for Apple login.
 */
package com.lormevel.sdk;

import java.util.ArrayList;

public final class AppleLoginScopes extends ArrayList<String> {
    public AppleLoginScopes() {
        super();
        add("name");
    }
}
