/*
 * Names each storage key used by AppCache. It also flags which keys AppCache.clean removes: the
 * server lists, selected server, tariffs and optimal selection. Keys left at the default false
 * persist across cleaning.
 */
package com.tordabex.util

enum class AppCacheKeys(val key: String, val cleanOnStart: Boolean = false) {
    FREE_SERVER_LIST("FREE_SERVERS", cleanOnStart = true),
    SERVER_LIST("SERVERS", cleanOnStart = true),
    SELECTED_SERVER("SELECTED_SERVER", cleanOnStart = true),
    PROTOCOL("PROTOCOL"),
    TARIFFS("TARIFFS", cleanOnStart = true),
    OPTIMAL_SELECTED("OPTIMAL_SELECTED", cleanOnStart = true),
    TOKEN("TOKEN"),
    INSTALLED("INSTALLED"),
    FCM_TOKEN("FCM_TOKEN"),
    NOTIFICATIONS_PERMISSION_ANSWERED("NOTIFICATIONS_PERMISSION_ANSWERED"),
    GAMMA_OBFUSCATION("GAMMA_OBFUSCATION"),
    CONNECTED_TO("CONNECTED_TO"),
    OBFS_ENABLED("OBFS_ENABLED"),
    UDP_ENABLED("UDP_ENABLED");
}
