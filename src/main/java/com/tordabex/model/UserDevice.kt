/*
 * Maps the network UserDeviceDTO into the app's UserDevice model. The DTO's createdAt string is
 * turned into an Instant through Util, and every other field is passed through unchanged.
 */
package com.tordabex.model

import com.tordabex.network.dto.UserDeviceDTO
import com.tordabex.util.Util

import java.time.Instant

data class UserDevice(
    val id: String,
    val platform: String?,
    val deviceId: String,
    val createdAt: Instant?,
    val name: String?,
    val primaryDevice: Boolean?,
) {
    companion object {
        /**
         * createdAt holds whatever Util.getInstantFromDateString returns, and the Instant? type
         * lets that value be null.
         */
        fun fromDTO(userDeviceDTO: UserDeviceDTO): UserDevice =
            UserDevice(
                id = userDeviceDTO.id,
                platform = userDeviceDTO.platform,
                deviceId = userDeviceDTO.deviceId,
                createdAt = Util.getInstantFromDateString(userDeviceDTO.createdAt),
                name = userDeviceDTO.name,
                primaryDevice = userDeviceDTO.primaryDevice,
            )
    }
}
