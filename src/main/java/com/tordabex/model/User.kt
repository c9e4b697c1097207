/*
 * Builds the app's immutable user model from the network-layer UserObject. The data class holds
 * the account's traffic counters, balance, promocode and referral figures, trial flag and
 * free-traffic state. Its companion factory fromObject fills it from the DTO. Dates such as
 * createdAt and freeTrafficResetDate stay as strings and are not parsed.
 */
package com.tordabex.model

import com.tordabex.network.dto.UserObject

/**
 * Only promocodeUsed and freeTrafficResetDate are nullable here, so those two are the values
 * callers must null-check before use.
 */
data class User(
    val id: String,
    val email: String,
    val downloaded: Long,
    val uploaded: Long,
    val createdAt: String,
    val boughtByPromocode: Long,
    val balance: Double,
    val boughtByPromocodeSum: Long,
    val boughtByPromocodeEarned: Long,
    val promocode: String,
    val primaryReferral: Boolean,
    val personalPromocodeDiscount: Int,
    val promocodeGiveBall: Int,
    val personalPromocodeOwnerBallEarn: Int,
    val trialUsed: Boolean,
    val promocodeEarnBall: Int,
    val promocodeUsed: Boolean?,
    val freeTrafficLimit: Double,
    val freeTrafficUsed: Double,
    val freeTrafficResetDate: String?,
) {
    companion object {
        /**
         * Assigns each field by name from the DTO, with two name changes: freeDownloadLimit
         * becomes freeTrafficLimit and freeDownloaded becomes freeTrafficUsed. Code reading the
         * model therefore speaks of traffic where the DTO speaks of downloads.
         */
        fun fromObject(userObject: UserObject): User =
            User(
                id = userObject.id,
                email = userObject.email,
                downloaded = userObject.downloaded,
                uploaded = userObject.uploaded,
                createdAt = userObject.createdAt,
                boughtByPromocode = userObject.boughtByPromocode,
                balance = userObject.balance,
                boughtByPromocodeSum = userObject.boughtByPromocodeSum,
                boughtByPromocodeEarned = userObject.boughtByPromocodeEarned,
                promocode = userObject.promocode,
                primaryReferral = userObject.primaryReferral,
                personalPromocodeDiscount = userObject.personalPromocodeDiscount,
                promocodeGiveBall = userObject.promocodeGiveBall,
                personalPromocodeOwnerBallEarn = userObject.personalPromocodeOwnerBallEarn,
                trialUsed = userObject.trialUsed,
                promocodeEarnBall = userObject.promocodeEarnBall,
                promocodeUsed = userObject.promocodeUsed,
                freeTrafficLimit = userObject.freeDownloadLimit,
                freeTrafficUsed = userObject.freeDownloaded,
                freeTrafficResetDate = userObject.freeTrafficResetDate,
            )
    }
}
