/*
 * Describes one user device; only id and deviceId are non-nullable.
 */
package com.tordabex.network.dto

data class UserDeviceDTO(
    val id : String,
    val platform : String?,
    val deviceId : String,
    val createdAt : String?,
    val name : String?,
    val primaryDevice : Boolean?
)
