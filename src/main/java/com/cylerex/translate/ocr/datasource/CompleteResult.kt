package com.cylerex.translate.ocr.datasource

import android.graphics.Bitmap
import android.os.Parcelable
import androidx.annotation.Keep
import com.cylerex.translate.network.TransResponse
import com.cylerex.translate.ocr.result.OcrResult
import kotlinx.android.parcel.Parcelize
import kotlinx.android.parcel.RawValue

/**
 * 用于识别结果和翻译结果跨进程传递
 */
@Keep
@Parcelize
data class CompleteResult(
    var ocrResult: @RawValue OcrResult? = null,
    var transResponse: @RawValue TransResponse? = null,
    var renderResult: Bitmap? = null
    ): Parcelable
