/*
 * Wraps an optional user together with an optional session id.
 */
package com.tordabex.network.dto

import com.google.gson.annotations.SerializedName

/**
 * Both fields default to null, so an empty instance can be built.
 */
data class DataObject(
    val user: UserObject? = null,
    @SerializedName("sessionId")
    val sessionId: String? = null)
