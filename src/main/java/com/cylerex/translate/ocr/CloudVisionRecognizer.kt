/*
 * Runs text recognition on a bitmap through the Google Cloud Vision API and turns the reply into
 * text blocks with clamped bounding rectangles. translate must run before recognize, because block
 * clamping and the settings getter read the stored TransParams, a lateinit field that throws if it
 * is read unset. recognize compresses the bitmap to JPEG, Base64 encodes it and sends one
 * TEXT_DETECTION request whose headers carry an API key, the package name and a SHA-1 certificate
 * fingerprint. It then parses the response and keeps the result for getLastResult.
 */
package com.cylerex.translate.ocr

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Base64
import android.util.Log
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.vision.v1.Vision
import com.google.api.services.vision.v1.VisionRequest
import com.google.api.services.vision.v1.VisionRequestInitializer
import com.google.api.services.vision.v1.model.AnnotateImageRequest
import com.google.api.services.vision.v1.model.BatchAnnotateImagesRequest
import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse
import com.google.api.services.vision.v1.model.Feature
import com.google.common.io.BaseEncoding
import com.photo.translation.R
import com.cylerex.TranslationController
import com.cylerex.translate.ocr.datasource.TransParams
import com.cylerex.translate.ocr.exception.NoContentException
import com.cylerex.translate.ocr.result.Block
import com.cylerex.translate.ocr.result.OcrResult
import image.ImageMetaData
import app.ocr.Translator
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class CloudVisionRecognizer(var context: Context) : Translator {

    /**
     * Set only when parsing returns a result; a response lacking a text annotation leaves the
     * earlier value in place.
     */
    private var lastResult: OcrResult? = null

    private lateinit var mTransParams: TransParams

    /**
     * Only stores the parameters and sends nothing, despite the log text; recognize and settings
     * depend on this having run first.
     */
    override fun translate(transParams: TransParams) {
        this.mTransParams = transParams
        Log.d("cjslog", "created Cloud Vision request object, sending request")
    }

    override suspend fun recognize(bitmap: Bitmap): OcrResult {
        Log.d("Recognizer", "start google ocr")
        val httpTransport = NetHttpTransport()
        val jsonFactory = GsonFactory.getDefaultInstance()

        // Returns null when a response carries no text annotation at all
        fun calculateResult(result: BatchAnnotateImagesResponse): OcrResult? {
            val blocks = arrayListOf<Block>()
            Log.d("cjslog", "response:" + result.size)
            for (res in result.responses ?: emptyList()) {
                // One response without a text annotation makes the whole parse null, discarding
                // blocks already collected from earlier responses.
                if (res.fullTextAnnotation == null) {
                    return null
                }
                if (res.fullTextAnnotation.pages.isEmpty()) {
                    continue
                }
                // Only the first page's blocks are read.
                val visionBlocks = res.fullTextAnnotation.pages[0].blocks
                for (visionBlock in visionBlocks) {
                    val rect = Rect()
                    // Vertices 0 and 2 are used as opposite corners; any missing box, vertex or
                    // coordinate becomes 0.
                    rect.set(
                        visionBlock.boundingBox?.vertices?.get(0)?.x ?: 0,
                        visionBlock.boundingBox?.vertices?.get(0)?.y ?: 0,
                        visionBlock.boundingBox?.vertices?.get(2)?.x ?: 0,
                        visionBlock.boundingBox?.vertices?.get(2)?.y ?: 0
                    )
                    // Clamps into the image size from TransParams: corners (0,5) and (800,40) in
                    // an 800-wide image become left 1, top 5, right 799, bottom 40.
                    if (rect.right >= this@CloudVisionRecognizer.mTransParams.metaData.width) {
                        rect.right = this@CloudVisionRecognizer.mTransParams.metaData.width - 1
                    }
                    if (rect.bottom >= this@CloudVisionRecognizer.mTransParams.metaData.height) {
                        rect.bottom = this@CloudVisionRecognizer.mTransParams.metaData.height - 1
                    }

                    if (rect.left <= 0) {
                        rect.left = 1
                    }
                    if (rect.top <= 0) {
                        rect.top = 1
                    }
                    val paragraphs = visionBlock.paragraphs
                    // Boxes that clamping collapsed to zero or negative size, and blocks without
                    // paragraphs, are dropped.
                    if (rect.width() <= 0 || rect.height() <= 0 || paragraphs.isNullOrEmpty()) {
                        continue
                    }
                    val blockSb = StringBuilder()
                    for (p in paragraphs) {
                        // Symbols are joined with no spaces or line breaks; a paragraph with no
                        // words or a word with no symbols is skipped.
                        for (word in p.words ?: continue) {
                            for (symbol in word.symbols ?: continue) {
                                blockSb.append(symbol.text)
                            }
                        }
                    }
                    Log.d("cjslog", "blocksp end:" + blockSb)
                    blocks.add(Block(blockSb.toString(), rect))
                }
            }
            return OcrResult(blocks)
        }

        // Runs for each request built by this Vision client, so every call carries the key and
        // both identifying headers.
        val requestInitializer = object : VisionRequestInitializer() {
            override fun initializeVisionRequest(visionRequest: VisionRequest<*>) {
                super.initializeVisionRequest(visionRequest)
                // Set API key
                visionRequest.key = TranslationController.getVisionApiKey()
                val packageName = context.packageName
                visionRequest.requestHeaders.set("X-Android-Package", packageName)
                // Set certificate fingerprint to the header "X-Android-Cert"
                val certificateFingerprint = getSingInfo(context.packageManager, packageName)
                visionRequest.requestHeaders.set("X-Android-Cert", certificateFingerprint)
            }

        }

        fun buildVision(): Vision.Builder {
            val vision =
                Vision.Builder(httpTransport, jsonFactory, null)
            vision.setVisionRequestInitializer(requestInitializer)
            return vision
        }


        val vision =
            buildVision().build()
        val batchAnnotateImagesRequest = BatchAnnotateImagesRequest()
        batchAnnotateImagesRequest.requests =
            arrayListOf(
                AnnotateImageRequest().apply {
                    val base64EncodedImage = com.google.api.services.vision.v1.model.Image()
                    // Convert the bitmap to a JPEG
                    val byteArrayOutputStream = ByteArrayOutputStream().apply {
                        // Closing a ByteArrayOutputStream has no effect, so toByteArray below
                        // still returns the compressed bytes.
                        use {
                            bitmap.compress(
                                Bitmap.CompressFormat.JPEG,
                                100,
                                it
                            )
                        }
                    }
                    val imageBytes = byteArrayOutputStream.toByteArray()

                    // Base64 encode the JPEG
                    base64EncodedImage.content = Base64.encodeToString(imageBytes, Base64.DEFAULT)
                    image = base64EncodedImage
                    // Add the features we want
                    features = arrayListOf(Feature().apply {
                        type = "TEXT_DETECTION"
                    })
                }
            )
        val annotateRequest: Vision.Images.Annotate = vision.images().annotate(batchAnnotateImagesRequest)
        annotateRequest.disableGZipContent = true
        // Network failures surface as NoContentException with a localized message; other
        // exceptions propagate unchanged.
        val response = try {
            annotateRequest.execute()
        } catch (e: IOException) {
            Log.d("cjslog", "do ocr error", e)
            throw NoContentException(context.getString(R.string.network_unavailable))
        }
        // A null parse yields an empty result and leaves lastResult unchanged.
        val ocrResult = calculateResult(response) ?: return OcrResult(emptyList())
        Log.d("cjslog", "google ocr finish")
        this@CloudVisionRecognizer.lastResult = ocrResult
        return ocrResult
    }


    /**
     * Throws if read before translate has stored parameters.
     */
    override val settings: ImageMetaData?
        get() = mTransParams.metaData

    override fun getLastResult(): OcrResult? {
        return lastResult
    }

    // A function to get the signature fingerprint from PackageManager
    private fun getSingInfo(pm: PackageManager, packageName: String): String? {
        try {
            val info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            info?.signatures?.takeIf { it.isNotEmpty() && it[0] != null }?.let {
                val sign = it[0].toByteArray()
                try {
                    val md = MessageDigest.getInstance("SHA1")
                    val sha1Bytes = md.digest(sign)
                    return BaseEncoding.base16().lowerCase().encode(sha1Bytes)
                } catch (e: NoSuchAlgorithmException) {
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return null
    }

}
