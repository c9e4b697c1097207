/*
 * Maps a UserSubscriptionObject into the UserSubscription model field for field. expiredAt stays a
 * raw string rather than a parsed time, and name may be null.
 */
package com.tordabex.model

import com.tordabex.network.dto.UserSubscriptionObject

data class UserSubscription(
    val id: String,
    val name: String?,
    val expiredAt: String,
) {
    companion object {
        fun fromObject(sub: UserSubscriptionObject): UserSubscription =
            UserSubscription(
                id = sub.id,
                name = sub.name,
                expiredAt = sub.expiredAt,
            )
    }
}
