/*
 * Provides the AndroidKeyStore provider for host tests. install registers it with the JCA, the AES
 * key generator writes each new key into the shared KEYS map under its alias, and the KeyStore
 * reads from that same map. Keys therefore exist only after a generation through this provider in
 * the same process, and they stay for later tests until the process ends. The JCA creates Store
 * and AesGenerator from the class names registered in the constructor, so both stay public with
 * no-argument constructors.
 */
package launcher;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Host-side stand-in for the platform's "AndroidKeyStore" JCA provider, which Robolectric (the
 * host here) does not have. It is not the app's code: a device's platform provides the keystore.
 * It keeps secret keys in memory, by alias, for this run only, and offers just what
 * androidx.security.crypto's MasterKey and Tink's Android keystore client call: a KeyStore that
 * loads, finds and returns keys (its other calls are unsupported), and an "AES" KeyGenerator
 * that takes a KeyGenParameterSpec and stores its key under the spec's keystore alias.
 */
public final class AndroidKeyStoreStandIn extends Provider {
    /**
     * Shared by every Store and generator instance; it is concurrent so keys made on one thread
     * are seen on another, and a second key under the same alias replaces the first.
     */
    static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

    private AndroidKeyStoreStandIn() {
        // The name must be exactly AndroidKeyStore, since callers ask for the provider by that
        // name.
        super("AndroidKeyStore", "1.0", "in-memory stand-in for the platform keystore");
        // JCA service entries map type.algorithm to an implementation class name; only these two
        // services exist, so other algorithms asked of this provider are not found.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    /** Registers the stand-in (again, in this class loader) as the "AndroidKeyStore" provider. */
    public static void install() {
        // Security.addProvider does nothing when a provider of that name is already registered, so
        // the old one is removed first and a second install replaces it.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreStandIn());
    }

    public static final class AesGenerator extends KeyGeneratorSpi {
        /**
         * Null until engineInit receives a KeyGenParameterSpec; engineGenerateKey reads it, so
         * init must come first.
         */
        private KeyGenParameterSpec spec;
        private SecureRandom random = new SecureRandom();

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) throw new InvalidAlgorithmParameterException("a KeyGenParameterSpec is needed");
            spec = (KeyGenParameterSpec) params;
            // A null random keeps the generator's own SecureRandom.
            if (random != null) this.random = random;
        }

        @Override
        protected void engineInit(SecureRandom random) {
            // Only spec-based init is allowed, because the alias and the key size come from the
            // spec.
            throw new UnsupportedOperationException("a KeyGenParameterSpec is needed");
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            throw new UnsupportedOperationException("a KeyGenParameterSpec is needed");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // The spec's key size in bits divided by 8: a 256-bit spec gives 32 random bytes.
            byte[] bytes = new byte[spec.getKeySize() / 8];
            random.nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            // Storing under the spec's alias is what lets the Store find the key later.
            KEYS.put(spec.getKeystoreAlias(), key);
            return key;
        }
    }

    public static final class Store extends KeyStoreSpi {
        /**
         * Loading does nothing: the keys live in KEYS, so no stream or password is read.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        /**
         * Returns the key stored under the alias, ignoring the password, or null when no key was
         * generated for it.
         */
        @Override
        public Key engineGetKey(String alias, char[] password) {
            return KEYS.get(alias);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        /**
         * This and every operation below throws, so code that deletes, lists, counts, imports or
         * saves entries fails at once; only load, get and contains are backed.
         */
        @Override
        public void engineDeleteEntry(String alias) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Enumeration<String> engineAliases() {
            throw new UnsupportedOperationException();
        }

        @Override
        public int engineSize() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            throw new UnsupportedOperationException();
        }

        /**
         * Keys enter only through AesGenerator, so setting an entry directly is refused.
         */
        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        /**
         * Nothing is persisted; the map lasts only as long as the process.
         */
        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException();
        }
    }
}
