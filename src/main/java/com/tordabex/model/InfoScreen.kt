/*
 * Holds an info screen's id and content, taken directly from the network response.
 */
package com.tordabex.model

import com.tordabex.network.dto.InfoScreenResponse

data class InfoScreen(
    val id: String,
    val content: String
) {
    companion object {
        fun fromObject(res: InfoScreenResponse): InfoScreen {
            return InfoScreen(res.id, res.content)
        }
    }
}
