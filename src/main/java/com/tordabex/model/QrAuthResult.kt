/*
 * Holds the token returned by QR authentication, taken from the network response.
 */
package com.tordabex.model

import com.tordabex.network.dto.QrAuthResultResponse

data class QrAuthResult(
    var token: String
) {
    companion object {
        fun fromObject(qr: QrAuthResultResponse): QrAuthResult {
            return QrAuthResult(qr.token)
        }
    }
}
