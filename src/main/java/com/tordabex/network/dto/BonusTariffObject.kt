/*
 * Carries one bonus tariff parsed from JSON by Gson.
 */
package com.tordabex.network.dto

import com.google.gson.annotations.SerializedName

/**
 * Only localizedName is nullable; duration is paired with a durationType string.
 */
data class BonusTariffObject (


    @SerializedName("id")

    var id: String,
    var cost: Int,
    @SerializedName("localizedName")

    val localizedName: String?,
    @SerializedName("durationType")

    val durationType: String,
    val duration: Int


)
