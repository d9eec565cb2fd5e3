package app.vpn.data

import android.content.Context
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import androidx.annotation.RequiresApi
import app.common.AppConstants
import java.math.BigInteger
import java.nio.charset.Charset
import java.security.GeneralSecurityException
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStore.Entry
import java.security.KeyStore.PrivateKeyEntry
import java.security.spec.RSAKeyGenParameterSpec
import java.util.Calendar
import java.util.Locale
import javax.crypto.Cipher
import javax.security.auth.x500.X500Principal

/**
 * rsa 를 이용하여 data 를 encrpyt, decrypt 한다.
 */
internal class KeyStoreCryptor(private val context: Context) {

    /**
     * Read once in init. Both encrypt and decrypt cast it to PrivateKeyEntry.
     */
    private val keyEntry: Entry

    /**
     * 기존 KeyPairGeneratorSpec api 를 이용하여 키 쌍을 생성한다.
     */
    private fun generateLegacyKeyPair(keyPairAlias: String): Boolean {
        try {
            val generator = KeyPairGenerator.getInstance(rsaAlgorithm, androidKeyStoreProvider)
            val start = Calendar.getInstance(Locale.ENGLISH)
            val end = Calendar.getInstance(Locale.ENGLISH)
            end.add(Calendar.YEAR, certValidityYears)
            val subject = with(AppConstants) {
                "CN=$vpnAppName, OU=$mobileAppName, O=$companyName, L=$companyName, ST=Seoul, C=KO"
            }

            val builder = KeyPairGeneratorSpec.Builder(context).apply {
                setKeySize(rsaKeySize)
                setAlias(keyPairAlias)
                setSubject(X500Principal(subject))
                setSerialNumber(BigInteger.ONE)
                setStartDate(start.time)
                setEndDate(end.time)
            }

            val spec = builder.build()
            generator.initialize(spec)
            generator.generateKeyPair()
        } catch (e: GeneralSecurityException) {
            return false
        }

        return true
    }

    /**
     * Android api 23 의 KeyGenParameterSpec 을 이용하여 키 쌍을 생성한다.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun generateKeyPair(keyPairAlias: String): Boolean {
        try {
            val generator = KeyPairGenerator.getInstance(rsaAlgorithm, androidKeyStoreProvider)
            // 2048-bit modulus with public exponent F4 (65537).
            val parameterSpec = RSAKeyGenParameterSpec(rsaKeySize, RSAKeyGenParameterSpec.F4)

            val spec = KeyGenParameterSpec.Builder(
                keyPairAlias,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            ).apply {
                setAlgorithmParameterSpec(parameterSpec)
                setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                // Keystore keys only allow the paddings listed here, so this must match the PKCS1
                // padding in transformationString.
                setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                setDigests(
                    KeyProperties.DIGEST_SHA512,
                    KeyProperties.DIGEST_SHA384,
                    KeyProperties.DIGEST_SHA256)
                // Use of the key is not gated on user authentication.
                setUserAuthenticationRequired(false)
            }.build()

            generator.initialize(spec)
            generator.generateKeyPair()
        } catch (e: GeneralSecurityException) {
            return false
        }

        return true
    }

    /**
     * 설정된 RSA 타입으로 문자열을 복호화하는 함수.
     * 들어온 문자열을 utf-8 로 bytearray 로 변환하고, 복호화 작업을 수행한다.
     */
    fun decrypt(base64EncryptedCipherText: String): String {
        // Input must be Base64 text as produced by encrypt. A bad encoding or ciphertext from
        // another key makes decode or doFinal throw.
        val cipher = Cipher.getInstance(transformationString)

        // 복호화를 위해서는 개인키가 필요하다.
        val privateKey = (keyEntry as PrivateKeyEntry).privateKey
        cipher.init(Cipher.DECRYPT_MODE, privateKey)
        /**
         * cipherText 를 bytearray 로 변환. Charset 은 utf-8 을 이용한다.
         * cipher 을 이용하여 복호화 작업을 수행
         */
        val encryptedBytes = base64EncryptedCipherText.toByteArray(Charset.forName("UTF-8"))
        val decryptedData = cipher.doFinal(Base64.decode(encryptedBytes, Base64.DEFAULT))

        // 복호화 된 data 를 다시 utf-8 로 변환
        return String(decryptedData, Charset.forName("UTF-8"))
    }

    /**
     * 설정된 RSA 타입으로 문자열을 암호화 하는 함수.
     * 들어온 문자열을 utf-8 로 bytearray 로 변환하고, 암호화 작업을 수행한다.
     */
    fun encrypt(plainText: String): String {
        val cipher = Cipher.getInstance(transformationString)

        // 암호화를 위해서는 공개키가 필요하다.
        val publicKey = (keyEntry as PrivateKeyEntry).certificate.publicKey
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        /**
         * cipherText 를 bytearray 로 변환. Charset 은 utf-8 을 이용한다.
         * cipher 을 이용하여 암호화 작업을 수행
         */
        val plainBytes = plainText.toByteArray(Charset.forName("UTF-8"))
        // PKCS#1 v1.5 with a 2048-bit key accepts at most 245 bytes (256 - 11) per call. Longer
        // UTF-8 input throws.
        val encryptedData = cipher.doFinal(plainBytes)

        // 암호화 된 data 를 base64 로 인코딩하여 utf-8 문자열로 변환
        return String(Base64.encode(encryptedData, Base64.DEFAULT), Charset.forName("UTF-8"))
    }

    companion object {
        private const val rsaKeySize = 2048
        private const val androidKeyStoreProvider = "AndroidKeyStore"

        /**
         * RSA 암호화를 위한 transformation
         */
        private const val transformationString = "RSA/ECB/PKCS1Padding"
        private const val rsaAlgorithm = "RSA"
        private const val certValidityYears = 25
    }

    init {
        val keyPairAlias = "${context.packageName}.rsakeypairs"
        // AndroidKeyStore takes no input stream, but load(null) must still run before any lookup.
        val keyStore = KeyStore.getInstance(androidKeyStoreProvider).apply { load(null) }

        // keystore 에 key pair 가 없으면 KeyGenParameterSpec 으로 생성한다.
        if (!keyStore.containsAlias(keyPairAlias)) {
            generateKeyPair(keyPairAlias)
        }

        keyEntry = keyStore.getEntry(keyPairAlias, null)

    }
}
