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
        fun fromDTO(n: NotificationDTO): Notification {
            return Notification(
                n.id,
                n.title,
                n.description,
                n.imgLink,
                n.openOnClick,
                n.onClickUrl,
                Util.getInstantFromDateString(n.createdAt)!!,
                n.viewed
            )
        }
    }
}
