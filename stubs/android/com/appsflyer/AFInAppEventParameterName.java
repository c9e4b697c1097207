/*
 * Stand-in for AppsFlyer's com.appsflyer.AFInAppEventParameterName (the real SDK fails to load
 * under the JVM host): the names of predefined event parameters.
 */
package com.appsflyer;

public final class AFInAppEventParameterName {
    public static final String REVENUE = "af_revenue";
    public static final String CURRENCY = "af_currency";

    private AFInAppEventParameterName() {
    }
}
