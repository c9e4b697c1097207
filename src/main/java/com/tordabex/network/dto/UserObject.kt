package com.tordabex.network.dto

import com.google.gson.annotations.SerializedName

/**
 * Данные пользователя
 */
data class UserObject(
    val id: String,
    val email: String,
    val downloaded: Long,
    val uploaded: Long,
    @SerializedName("createdAt")
    val createdAt: String,
    @SerializedName("boughtByPromocode")
    val boughtByPromocode: Long,
    @SerializedName("primaryReferral")
    val primaryReferral: Boolean,
    @SerializedName("personalPromocodeDiscount")
    val personalPromocodeDiscount: Int,
    @SerializedName("promocodeGiveBall")
    val promocodeGiveBall: Int,
    @SerializedName("personalPromocodeOwnerBallEarn")
    val personalPromocodeOwnerBallEarn: Int,
    val balance: Double,
    @SerializedName("boughtByPromocodeSum")
    val boughtByPromocodeSum: Long,
    @SerializedName("boughtByPromocodeEarned")
    val boughtByPromocodeEarned: Long,
    val promocode: String,
    @SerializedName("trialUsed")
    val trialUsed: Boolean,
    @SerializedName("promocodeEarnBall")
    val promocodeEarnBall: Int,
    @SerializedName("promocodeUsed")
    val promocodeUsed: Boolean?,
    @SerializedName("freeTrafficUsage")
    val freeDownloaded: Double,
    @SerializedName("freeTrafficLimit")
    val freeDownloadLimit: Double,
    @SerializedName("resetFreeTrafficDate")
    val freeTrafficResetDate: String?,
)
