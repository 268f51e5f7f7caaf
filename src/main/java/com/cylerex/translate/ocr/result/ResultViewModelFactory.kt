package com.cylerex.translate.ocr.result

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.translate2.ResultViewModel

class ResultViewModelFactory : ViewModelProvider.Factory {
    /**
     * Every requested class gets a ResultViewModel, and the cast fails if the class is incompatible.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ResultViewModel() as T
}
