/*
 * Decodes Base64 text with DEFAULT flags and parses the bytes as an X.509 certificate, returning
 * null after printing the stack trace when decoding or parsing fails.
 */
package com.tordabex.util.ext

import android.util.Base64

import java.io.ByteArrayInputStream
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

fun String.parseCertificate(): X509Certificate? {
    try {
        val decoded: ByteArray = Base64.decode(this, Base64.DEFAULT)
        val cf = CertificateFactory.getInstance("X.509")
        return cf.generateCertificate(ByteArrayInputStream(decoded)) as X509Certificate
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return null
}
