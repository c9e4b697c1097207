/*
 * Adds this certificate to strongSwan's "LocalCertificateStore" keystore and then resets
 * TrustedCertificateManager so its cached list of trusted certificates is rebuilt. It returns true
 * on success and false after printing any exception.
 */
package com.tordabex.util.ext

import java.security.KeyStore
import java.security.cert.X509Certificate

import org.strongswan.android.logic.TrustedCertificateManager

fun X509Certificate.storeCertificate(): Boolean {
    try {
        KeyStore.getInstance("LocalCertificateStore").apply {
            // The keystore must be loaded before entries can be set, and load(null, null)
            // initialises it.
            load(null, null)
            setCertificateEntry(null, this@storeCertificate)
        }

        TrustedCertificateManager.getInstance().reset()
        return true
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return false
}
