/*
 * Stand-in for strongSwan's "LocalCertificateStore" KeyStore (the strongSwan Android library is
 * not served): holds certificates only (no keys), in memory for the life of the process. A
 * certificate stored without an alias (X509Ext passes null) is filed under "local:" followed by
 * the hex SHA-1 of its encoding, so storing the same certificate twice keeps one entry.
 */
package org.strongswan.android.security;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Every instance reads and writes one static, insertion-ordered map, and every access locks that
 * map. Key entries are refused with a KeyStoreException, and key and chain lookups give null.
 * engineAliases hands out a copy of the aliases, so later writes do not change an enumeration
 * already handed out. engineGetCertificateAlias gives the first alias, in insertion order, whose
 * certificate equals the one passed. engineStore throws, and engineLoad ignores its arguments.
 */
public class LocalCertificateKeyStoreSpi extends KeyStoreSpi {
    private static final String ALIAS_PREFIX = "local:";

    private static final class Entry {
        final Certificate certificate;
        final Date created = new Date();

        Entry(Certificate certificate) {
            this.certificate = certificate;
        }
    }

    /** Shared by every KeyStore instance of this type in the process. */
    private static final Map<String, Entry> STORE = new LinkedHashMap<>();

    @Override
    public Key engineGetKey(String alias, char[] password) {
        return null;
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        return null;
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        synchronized (STORE) {
            Entry e = STORE.get(alias);
            return e == null ? null : e.certificate;
        }
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        synchronized (STORE) {
            Entry e = STORE.get(alias);
            return e == null ? null : new Date(e.created.getTime());
        }
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
            throws KeyStoreException {
        throw new KeyStoreException("LocalCertificateStore holds certificates only");
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("LocalCertificateStore holds certificates only");
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
        if (cert == null) {
            throw new KeyStoreException("no certificate");
        }
        String key = alias != null ? alias : aliasOf(cert);
        synchronized (STORE) {
            STORE.put(key, new Entry(cert));
        }
    }

    @Override
    public void engineDeleteEntry(String alias) {
        synchronized (STORE) {
            STORE.remove(alias);
        }
    }

    @Override
    public Enumeration<String> engineAliases() {
        synchronized (STORE) {
            return Collections.enumeration(new java.util.ArrayList<>(STORE.keySet()));
        }
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        synchronized (STORE) {
            return STORE.containsKey(alias);
        }
    }

    @Override
    public int engineSize() {
        synchronized (STORE) {
            return STORE.size();
        }
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        return false;
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return engineContainsAlias(alias);
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        synchronized (STORE) {
            for (Map.Entry<String, Entry> e : STORE.entrySet()) {
                if (e.getValue().certificate.equals(cert)) {
                    return e.getKey();
                }
            }
        }
        return null;
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
        throw new UnsupportedOperationException("LocalCertificateStore is kept in memory");
    }

    /** The store lives in memory: there is nothing to read, whatever is passed. */
    @Override
    public void engineLoad(InputStream stream, char[] password) {
    }

    private static String aliasOf(Certificate cert) throws KeyStoreException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(cert.getEncoded());
            StringBuilder sb = new StringBuilder(ALIAS_PREFIX);
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new KeyStoreException(e);
        }
    }
}
