/*
 * Launches camera translation screens and keeps an API key for the Vision path. Camera entries
 * pass languages and a style, V3 or V4, to a launcher, while the screenshot entry sends path, id
 * and languages as Intent extras. The key is AES-decrypted from an embedded Base64 string and then
 * kept RSA-encrypted, and getVisionApiKey decrypts it again on each call.
 */
package com.cylerex

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Base64
import androidx.annotation.Keep
import crypto.CipherKeys
import app.ocr.OcrConfig
import app.util.Analytics
import com.cylerex.translate.activity.CameraActivity
import java.nio.charset.StandardCharsets
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.interfaces.RSAPrivateKey
import java.security.interfaces.RSAPublicKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

@Keep
object TranslationController {
    /**
     * Intent extra names; startTranslateFromUri sets the path, id and both language extras.
     */
    const val SCREENSHOT_PATH ="screenshot_path"
    const val SCREENSHOT_ID ="screenshot_id"
    const val CAMERA_STYLE ="camera_style"
    const val CAMERA_SOURCE_LANGUAGE = "camera_source_language"
    const val CAMERA_TARGET_LANGUAGE = "camera_target_language"
    var sourceLanguage:String? = null
    var targetLanguage:String? = null

    const val RSA = "RSA"
    /**
     * With PKCS1 padding a 1024-bit key encrypts at most 128 - 11 = 117 bytes per doFinal, so the
     * decoded key must fit in that.
     */
    const val TRANSFORMATION = "RSA/None/PKCS1Padding"
    const val KEY_LENGTH = 1024
    /**
     * Created when this object is first initialised; visionApiKey and getVisionApiKey both depend
     * on it.
     */
    private val keyPair = generateRSAKeyPair(KEY_LENGTH)
    // The decoded key is kept only in RSA-encrypted form with a per-process key pair; it is decoded
    // when the Vision path first asks for it
    private val visionApiKey by lazy { aesDecode("uKvVfgWU/0+LRc6osXt+7j/rMWh8O4x3D4/Z+SEHCOcfukVFiaU81nGnu2ePgpED").toByteArray().encryptByPublicKey(
            keyPair.getPublicKey()) }
    /**
     * Base64-decodes the text and AES-decrypts it with CipherKeys.aesKey using the provider's
     * default mode and padding; a wrong key or bad padding makes doFinal throw.
     */
    private fun aesDecode(content:String):String{
        val key = SecretKeySpec(CipherKeys.aesKey, "AES")
        val cipher = Cipher.getInstance("AES")
        cipher.init(Cipher.DECRYPT_MODE, key)
        return String(cipher.doFinal(Base64.decode(content, Base64.DEFAULT)), StandardCharsets.UTF_8 )
    }

    private fun ByteArray.encryptByPublicKey(publicKey:ByteArray):ByteArray{
        val publicKeySpec = X509EncodedKeySpec(publicKey)
        val keyFactory = KeyFactory.getInstance(RSA)
        val realyKey = keyFactory.generatePublic(publicKeySpec)

        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, realyKey)
        return cipher.doFinal(this)
    }

    /**
     * Mirror of encryptByPublicKey: rebuilds the private key from its PKCS#8 bytes, which must
     * belong to the same pair or doFinal fails.
     */
    private fun ByteArray.decryptByPrivateKey(privateKey: ByteArray): ByteArray {
        val privateKeySpec = PKCS8EncodedKeySpec(privateKey)
        val keyFactory = KeyFactory.getInstance(RSA)
        val realyKey = keyFactory.generatePrivate(privateKeySpec)

        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, realyKey)
        return cipher.doFinal(this)
    }


    private fun generateRSAKeyPair(keyLength: Int): KeyPair {
        return KeyPairGenerator.getInstance(RSA).run {
            initialize(keyLength)
            genKeyPair()
        }
    }

    private fun KeyPair.getPublicKey(): ByteArray {
        return (public as RSAPublicKey).encoded
    }

    private fun KeyPair.getPrivateKey(): ByteArray {
        return (private as RSAPrivateKey).encoded
    }

    @JvmStatic
    fun googleOcrEnable(enable: Boolean) {
        OcrConfig.useLocalOcr = enable
    }

    @JvmStatic
    @JvmOverloads
    fun startCameraCollection(context: Activity,sourceLanguage:String, targetLanguage: String, requestCode: Int = 0) {
        CameraActivity.launcher.startCamera(context,sourceLanguage,targetLanguage, requestCode,CameraActivity.Style.V3)
    }

    @JvmStatic
    @JvmOverloads
    fun startCameraCollectionV4(context: Activity,sourceLanguage:String? = null,targetLanguage: String? = null ,requestCode: Int = 0) {

        CameraActivity.launcher.startCamera(context,sourceLanguage,targetLanguage, requestCode,CameraActivity.Style.V4)

        Analytics.trackEvent(context, "PT_enter", null, null);
    }

    @JvmStatic
    fun startTranslateFromUri(context:Context,sourceLanguage: String, targetLanguage: String, screenShotPath: String ,id:Long) {
        val intent: Intent = Intent(context, CameraActivity::class.java)
        intent.putExtra(SCREENSHOT_PATH, screenShotPath)
        intent.putExtra(SCREENSHOT_ID, id)
        intent.putExtra(CAMERA_SOURCE_LANGUAGE,sourceLanguage)
        intent.putExtra(CAMERA_TARGET_LANGUAGE,targetLanguage)

        // NEW_TASK is needed because context may be a non-Activity Context, from which Android
        // will not otherwise start an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        context.startActivity(intent)
    }

    /**
     * The first call triggers the lazy decode and encryption; each call then decrypts the stored
     * bytes with the private key and reads them as UTF-8.
     */
    internal fun getVisionApiKey(): String {
        return visionApiKey.decryptByPrivateKey(keyPair.getPrivateKey()).toString(Charsets.UTF_8)
    }
}
