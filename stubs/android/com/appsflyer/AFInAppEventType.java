/*
 * Stand-in for AppsFlyer's com.appsflyer.AFInAppEventType (the real SDK fails to load under the JVM
 * host): the names of predefined in-app events.
 */
package com.appsflyer;

public final class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";

    private AFInAppEventType() {
    }
}
