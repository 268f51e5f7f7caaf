/*
 * Shares one CompleteResult among observers; it holds no value until one is set or posted.
 */
package app.translate2

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cylerex.translate.ocr.datasource.CompleteResult

class ResultViewModel : ViewModel() {

    val completeResult = MutableLiveData<CompleteResult>()
}
