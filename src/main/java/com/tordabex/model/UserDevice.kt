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
         * Only createdAt is converted, from the DTO's string to an Instant. The field is nullable,
         * so readers must handle null.
         */
        fun fromDTO(d: UserDeviceDTO): UserDevice =
            UserDevice(
                id = d.id,
                platform = d.platform,
                deviceId = d.deviceId,
                createdAt = Util.getInstantFromDateString(d.createdAt),
                name = d.name,
                primaryDevice = d.primaryDevice,
            )
    }
}
