package com.cylerex.translate.ocr.result

import android.os.Binder
import androidx.annotation.Keep
import com.cylerex.translate.ocr.datasource.CompleteResult

/**
 * Binder对象传递数据给ContrastActivity对比界面
 */
@Keep
data class CompleteTransfer(var completeResult: CompleteResult?): Binder()
