package uz.hyperteo.local.ar.ui

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/**
 * The device's "AndroidKeyStore" under Robolectric, which has none: AES keys made on request and
 * kept in memory under their alias. Clearing [keys] stands for another install's keystore.
 */
class FakeAndroidKeyStore : Provider("AndroidKeyStore", 1.0, "keystore for tests") {
    init {
        // The JCA creates these classes by reflection from the names given here, so they are
        // nested (not inner) classes with no-argument constructors.
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", Generator::class.java.name)
    }

    class Store : KeyStoreSpi() {
        /**
         * Both do nothing because the entries live only in keys. load must still be called,
         * because KeyStore refuses other calls on a keystore that was never loaded.
         */
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineContainsAlias(alias: String) = alias in keys
        override fun engineIsKeyEntry(alias: String) = alias in keys
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        /**
         * An unknown alias gives null; otherwise the stored key is wrapped as a SecretKeyEntry, so
         * callers get the very key object Generator stored.
         */
        override fun engineGetEntry(alias: String, protection: KeyStore.ProtectionParameter?) =
            keys[alias]?.let { KeyStore.SecretKeyEntry(it) }
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys)
        override fun engineSize() = keys.size
        /**
         * Only secret keys are kept, so every certificate query answers null or false.
         */
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {}
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) {}
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) {}
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
    }

    class Generator : KeyGeneratorSpi() {
        private var alias = ""
        override fun engineInit(random: SecureRandom?) {}
        override fun engineInit(keysize: Int, random: SecureRandom?) {}
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            // A spec of any other type makes this cast throw ClassCastException.
            alias = (params as KeyGenParameterSpec).keystoreAlias
        }
        /**
         * A second key made under the same alias replaces the first in keys.
         */
        override fun engineGenerateKey(): SecretKey =
            KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().also { keys[alias] = it }
    }

    companion object {
        /**
         * Clearing the map makes Store report no entries, so the next generation under a known
         * alias yields a fresh key.
         */
        val keys = mutableMapOf<String, SecretKey>()

        fun install() {
            // The null check makes repeated calls from several tests add the provider only once
            // per JVM.
            if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(FakeAndroidKeyStore())
        }
    }
}
