/*
 * Converts a notification DTO into the app model, parsing its creation date string into an Instant
 * and keeping the other fields as given.
 */
package com.tordabex.model

import com.tordabex.network.dto.NotificationDTO
import com.tordabex.util.Util
import java.time.Instant

data class Notification(
    val id: String,
    val title: String,
    val description: String,
    val imgLink: String?,
    val openOnClick: String?,
    val onClickUrl: String?,
    val createdAt: Instant,
    val viewed: Boolean
) {
    companion object {
        fun fromDTO(notificationDTO: NotificationDTO): Notification {
            return Notification(
                notificationDTO.id,
                notificationDTO.title,
                notificationDTO.description,
                notificationDTO.imgLink,
                notificationDTO.openOnClick,
                notificationDTO.onClickUrl,
                Util.getInstantFromDateString(notificationDTO.createdAt)!!,
                notificationDTO.viewed
            )
        }
    }
}
