/*
 * Stand-in for strongSwan's "LocalCertificateStore" KeyStore provider (the strongSwan Android
 * library is not served): a java.security Provider that registers the KeyStore type
 * "LocalCertificateStore", in which util/ext/X509Ext.kt stores the servers' CA certificates and
 * from which TrustedCertificateManager loads them. See LocalCertificateKeyStoreSpi.
 */
package org.strongswan.android.security;

import java.security.Provider;
import java.security.Security;

public class LocalCertificateKeyStoreProvider extends Provider {
    public static final String NAME = "LocalCertificateKeyStoreProvider";
    public static final String KEYSTORE_TYPE = "LocalCertificateStore";

    @SuppressWarnings("deprecation")
    public LocalCertificateKeyStoreProvider() {
        super(NAME, 1.0, "KeyStore " + KEYSTORE_TYPE + " for locally stored CA certificates");
        put("KeyStore." + KEYSTORE_TYPE, LocalCertificateKeyStoreSpi.class.getName());
    }

    /** Adds the provider to java.security once; later calls do nothing. */
    public static synchronized void register() {
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new LocalCertificateKeyStoreProvider());
        }
    }
}
