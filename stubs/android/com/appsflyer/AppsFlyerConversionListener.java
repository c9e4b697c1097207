/*
 * Stand-in for AppsFlyer's com.appsflyer.AppsFlyerConversionListener (the real SDK fails to load
 * under the JVM host): the type of init()'s listener. The app passes none, so it has no members.
 */
package com.appsflyer;

public interface AppsFlyerConversionListener {
}
