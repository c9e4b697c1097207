/*
 * Gson-mapped server listing split into free, recommended and other groups, each a list of country
 * entries.
 */
package com.tordabex.network.dto

import com.google.gson.annotations.SerializedName

/**
 * Only country may be null.
 */
data class ServersResponse(
    @SerializedName(value = "freeServers")
    val freeServers : List<ServerCountryObject>,
    @SerializedName(value = "recommendedServers")
    val recommendedServers : List<ServerCountryObject>,
    @SerializedName(value = "otherServers")
    val otherServers : List<ServerCountryObject>,
    val country: String?
)
