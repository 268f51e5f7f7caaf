/*
 * Styles the status bar for the current night mode, then reads a CompleteResult from a Binder
 * extra and puts it into the ViewModel's completeResult.
 */
package com.cylerex.translate.ocr.result

import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import app.translate2.ResultViewModel
import com.gyf.immersionbar.ImmersionBar
import com.photo.translation.R

/**
 * 对比界面, 数据通过Binder传入并交给ResultViewModel
 */
class ContrastActivity : AppCompatActivity(R.layout.contrast_activity_layout) {
    private val contrastViewModel: ResultViewModel by viewModels { ResultViewModelFactory() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps only the night bits of uiMode; dark status-bar text applies only when night mode
        // is off.
        val nightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        ImmersionBar.with(this@ContrastActivity, false)
            .fitsSystemWindows(true)
            .statusBarDarkFont(nightMode == Configuration.UI_MODE_NIGHT_NO)
            .statusBarColor(R.color.actionbar_background_color)
            .init()
        // A missing extra or a binder of another type is ignored, leaving the ViewModel unchanged.
        val binder = intent.extras?.getBinder("complete_result")
        (binder as? CompleteTransfer)?.let {
            val completeResult = it.completeResult
            completeResult?.let { t -> contrastViewModel.completeResult.value = t }
        }
    }
}
