/*
 * Gson-mapped description of a single server: its identity, location, address, state and
 * connection ports.
 */
package com.tordabex.network.dto

import com.google.gson.annotations.SerializedName

/**
 * City, certificate file, domain and both ghostWalk ports are nullable, so an entry may omit them,
 * while free is a required flag.
 */
data class ServerObject(
    val id : String,
    val country :String,
    val city: String?,
    val address : String,
    val state: String,
    @SerializedName(value = "certificateFile")
    val certificateFile : String?,
    @SerializedName(value = "countryCode")
    val countryCode : String,
    val domain: String?,
    val free: Boolean,
    @SerializedName(value = "ghostWalkPort")
    val ghostWalkPort : Int?,
    @SerializedName(value = "ghostWalkManagerPort")
    val ghostWalkManagerPort : Int?
)
