/*
 * Describes one notification, with optional image and click targets, a creation time string and a
 * viewed flag.
 */
package com.tordabex.network.dto

data class NotificationDTO (
    val id: String,
    val title: String,
    val description: String,
    val imgLink: String?,
    val openOnClick: String?,
    val onClickUrl: String?,
    val createdAt: String,
    val viewed: Boolean
)
