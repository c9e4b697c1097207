/*
 * Gson-mapped country entry of a server listing: its country code, country name and an address to
 * ping.
 */
package com.tordabex.network.dto

import com.google.gson.annotations.SerializedName

data class ServerCountryObject(
    @SerializedName(value = "countryCode")
    val countryCode : String,
    val country : String,
    @SerializedName(value = "pingAddress")
    val pingAddress: String
)
