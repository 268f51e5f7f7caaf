/*
 * Data holder for a list of Block values, compared by value.
 */
package com.cylerex.translate.ocr.result

import androidx.annotation.Keep

@Keep
data class OcrResult(val blocks:List<Block>){
}
