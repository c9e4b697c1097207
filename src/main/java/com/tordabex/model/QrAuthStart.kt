/*
 * Converts a network QR auth start response into a model that holds only its id as text.
 */
package com.tordabex.model

import com.tordabex.network.dto.QrAuthStartResponse

data class QrAuthStart(
    val id: String
) {
    companion object {
        fun fromObject(res: QrAuthStartResponse): QrAuthStart {
            return QrAuthStart(
                id = res.id.toString()
            )
        }
    }
}
