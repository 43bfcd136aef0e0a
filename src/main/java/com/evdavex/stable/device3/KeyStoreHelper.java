/*
 * Loads PKCS#12 key stores, keeps each one with its password in a static table, and later finds a
 * store by a string that contains its alias, such as a host, to read out a private key and its
 * X509 chain. loadKeyStore must run first; until then findEntry and getKeyAndCertificates return
 * null. Lookups scan every stored entry by substring instead of using the table key. The table is
 * static, so every caller in the process sees the same stores.
 */
package com.evdavex.stable.device3;

import com.evdavex.stable.util.StringUtils;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;

public final class KeyStoreHelper {

    /**
     * Pairs a loaded store with the password used to open it, and the same password is reused
     * later to read private keys from it.
     */
    public static class KeyStoreEntry {

        public final String password;
        public final KeyStore keyStore;
        /**
         * Set by loadKeyStore right after construction and used for substring matching, so an
         * alias "api" matches a host "api-server".
         */
        private String alias;

        private KeyStoreEntry(String password, KeyStore keyStore) {
            this.password = password;
            this.keyStore = keyStore;
        }

        /**
         * Matches when the given string, such as a request host, contains the stored alias.
         */
        private boolean matchesAlias(String alias) {
            return alias != null && alias.contains(this.alias);
        }

        private void setAlias(String alias) {
            this.alias = alias;
        }
    }

    /**
     * Result of getKeyAndCertificates: the key and its chain, in the order the store returns the
     * chain.
     */
    public static class KeyAndCertificates {

        public final PrivateKey privateKey;
        public final X509Certificate[] certificates;

        private KeyAndCertificates(PrivateKey privateKey,
                                   X509Certificate[] certificates) {
            this.privateKey = privateKey;
            this.certificates = certificates;
        }
    }

    /**
     * Keyed by the alias given to loadKeyStore, so loading again under the same alias replaces the
     * earlier entry.
     */
    private static Hashtable<String, KeyStoreEntry> stores = new Hashtable<String, KeyStoreHelper.KeyStoreEntry>();

    /**
     * When path or password is empty, the stream and password both stay null, so load creates an
     * empty store instead of reading a file. On any exception the stack trace is printed, null is
     * returned and nothing is stored.
     */
    public static KeyStore loadKeyStore(String alias, String path,
                                        String password) {
        try {
            KeyStore keyStore = KeyStore.getInstance("pkcs12");
            InputStream certificateInputStream = null;
            char[] pwdChars = null;
            if (!StringUtils.isEmpty(path) && !StringUtils.isEmpty(password)) {
                certificateInputStream = UZUtility.guessInputStream(path);
                pwdChars = password.toCharArray();
            }
            keyStore.load(certificateInputStream, pwdChars);
            if (certificateInputStream != null)
                certificateInputStream.close();
            // Reached only after a successful load and close; the alias serves both as the table
            // key and as the match string.
            KeyStoreEntry entry = new KeyStoreEntry(password, keyStore);
            entry.setAlias(alias);
            stores.put(alias, entry);
            return keyStore;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Matches by substring, not by exact key: "api-server" finds an entry loaded under "api".
     */
    public static KeyStoreEntry findEntry(String alias) {
        return findByName(alias);
    }

    /**
     * Returns the first alias that holds a private key, together with its chain cast to X509, from
     * the store whose alias the given host contains. Null if no store matches, no key is found, or
     * any step throws.
     */
    public static KeyAndCertificates getKeyAndCertificates(String host) {
        KeyStoreEntry entry = findByName(host);
        if (entry == null)
            return null;
        Enumeration<String> aliases;
        try {
            aliases = entry.keyStore.aliases();
            // Every key entry in the store is read with the store's own password.
            char[] pwdChars = entry.password.toCharArray();
            while (aliases.hasMoreElements()) {
                String name = aliases.nextElement();
                PrivateKey privateKey = (PrivateKey) entry.keyStore.getKey(name,
                        pwdChars);//通过password 获取 PrivateKey
                // getKey gives null for aliases that hold no key, such as certificate-only
                // entries, and the loop moves on to the next alias.
                if (privateKey == null)
                    continue;
                Certificate[] chain = entry.keyStore.getCertificateChain(name);//获取数字证书
                int chainLength = chain.length;
                X509Certificate[] answer = new X509Certificate[chainLength];//X509 数字证书标准
                // A certificate that is not X509 throws ClassCastException here, which the catch
                // turns into a null result.
                for (int i = 0; i < chainLength; i++)
                    answer[i] = (X509Certificate) chain[i];
                return new KeyAndCertificates(privateKey, answer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Linear scan by alias. Hashtable values iterate in no defined order, so the first
     * match among several is arbitrary.
     */
    private static KeyStoreEntry findByName(String alias) {
        Collection<KeyStoreEntry> entries = stores.values();
        for (KeyStoreEntry entry : entries) {
            if (entry.matchesAlias(alias))
                return entry;
        }
        return null;
    }

    /**
     * Exact lookup by table key, unlike the substring match in findByName.
     */
    private static KeyStoreEntry getEntry(String alias) {
        return stores.get(alias);
    }
}
