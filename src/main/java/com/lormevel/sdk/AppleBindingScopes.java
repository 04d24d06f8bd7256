/*
 * Builds the scope list holding just the name scope for Apple binding.
 */
package com.lormevel.sdk;

import java.util.ArrayList;

public final class AppleBindingScopes extends ArrayList<String> {
    public AppleBindingScopes() {
        super();
        add("name");
    }
}
