/*
 * Describes one package read by Gson, with its duration, discounts, localized name and price,
 * Google SKU and in-app purchase flag.
 */
package com.tordabex.network.dto

import com.google.gson.annotations.SerializedName

/**
 * discount is an Int but newDiscount is a String, and both may be null, as may the localized, SKU
 * and inAppPurchase fields.
 */
data class PackageObject(


    @SerializedName("id")

    var id: String,
    @SerializedName("durationType")

    var durationType: String,
    var name: String,
    var duration: Int,
    var discount: Int?,
    @SerializedName("localizedName")

    val localizedName: String?,
    @SerializedName("localizedPrice")

    val localizedPrice: String?,
    @SerializedName("googleSku")

    val googleSku: String?,
    @SerializedName("newDiscount")

    val newDiscount: String?,
    @SerializedName("inAppPurchase")

    val inAppPurchase: Boolean?


)
