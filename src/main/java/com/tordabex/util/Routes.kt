/*
 * Fourteen fixed route identifiers, ordered as declared.
 */
package com.tordabex.util

enum class Routes {
    HOME, SPLASH, PROFILE, SUB, ASSISTANT,
    QR_AUTH, REFERRAL, SERVERS, NONE, NOTIFICATIONS, DEVICES,
    EMAIL_AUTH, FAIL_LOAD, PROTOCOL
}
