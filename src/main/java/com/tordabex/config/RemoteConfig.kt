/*
 * Holds the fetched configuration, read from the JSON key serverAddress.
 */
package com.tordabex.config

import com.google.gson.annotations.SerializedName

data class RemoteConfig(
    @SerializedName("serverAddress")
    val serverAddress: String
)
