/*
 * Turns a network bonus tariff object into this model by carrying its five fields over unchanged.
 */
package com.tordabex.model

import com.tordabex.network.dto.BonusTariffObject

data class BonusTariff(
    var id: String,
    var cost: Int,
    val localizedName: String?,
    var durationType: String,
    var duration: Int,
) {
    companion object {
        fun fromObject(bonusTariffObject: BonusTariffObject): BonusTariff {
            // Arguments are positional, so reorder them together with the constructor.
            return BonusTariff(bonusTariffObject.id, bonusTariffObject.cost, bonusTariffObject.localizedName, bonusTariffObject.durationType, bonusTariffObject.duration)
        }
    }
}
