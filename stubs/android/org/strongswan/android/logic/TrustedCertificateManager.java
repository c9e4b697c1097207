/*
 * Stand-in for strongSwan's org.strongswan.android.logic.TrustedCertificateManager (the strongSwan
 * Android library is not served): the process-wide set of trusted CA certificates, loaded from the
 * "LocalCertificateStore" KeyStore. reset() reloads it, so that a certificate just stored there is
 * trusted.
 */
package org.strongswan.android.logic;

import org.strongswan.android.security.LocalCertificateKeyStoreProvider;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

public class TrustedCertificateManager {
    private static final TrustedCertificateManager INSTANCE = new TrustedCertificateManager();

    private Map<String, X509Certificate> certificates = Collections.emptyMap();

    private TrustedCertificateManager() {
        LocalCertificateKeyStoreProvider.register();
    }

    public static TrustedCertificateManager getInstance() {
        return INSTANCE;
    }

    /** Drops the loaded certificates and loads them again from the store. */
    public TrustedCertificateManager reset() {
        Map<String, X509Certificate> loaded = new LinkedHashMap<>();
        try {
            KeyStore store = KeyStore.getInstance(LocalCertificateKeyStoreProvider.KEYSTORE_TYPE);
            store.load(null, null);
            for (Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements(); ) {
                String alias = aliases.nextElement();
                Certificate cert = store.getCertificate(alias);
                if (cert instanceof X509Certificate) {
                    loaded.put(alias, (X509Certificate) cert);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        synchronized (this) {
            certificates = Collections.unmodifiableMap(loaded);
        }
        return this;
    }
}
