/*
 * Subscription data read by Gson, with the expiry date kept as unparsed text.
 */
package com.tordabex.network.dto

import com.google.gson.annotations.SerializedName

data class UserSubscriptionObject(
    val id: String,
    val name: String?,
    @SerializedName("expiredAt")
    val expiredAt: String,
)
