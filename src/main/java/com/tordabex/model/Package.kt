/*
 * Maps a network package object into the model, passing all nine fields by position.
 */
package com.tordabex.model

import com.tordabex.network.dto.PackageObject

data class Package(
    var id: String,
    var name: String?,
    var durationType: String,
    var duration: Int,
    val localizedName: String?,
    val localizedPrice: String?,
    val googleSku: String?,

    val newDiscount: String?,
    val inAppPurchase: Boolean?
) {
    companion object {
        fun fromObject(packageObject: PackageObject): Package {
            // Arguments must follow the constructor order; name and durationType are adjacent
            // strings, so swapping them would still compile.
            return Package(packageObject.id, packageObject.name, packageObject.durationType, packageObject.duration, packageObject.localizedName, packageObject.localizedPrice, packageObject.googleSku, packageObject.newDiscount, packageObject.inAppPurchase)
        }
    }
}
