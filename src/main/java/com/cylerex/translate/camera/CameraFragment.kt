/*
 * Runs a camera-based photo translation screen. The user shoots a picture, picks one from the
 * gallery, or receives one shared into the activity, and the image is sent to
 * PhotoTranslateViewModel for recognition and translation. The rendered result is then laid over
 * the preview. An integer status in currentStatus drives the screen: enterCameraState,
 * enterTranslateState and enterResultState switch the controls between the live preview, a locked
 * translating view and a result view. recognitionSuccess and recognitionFailure move the status
 * from a translating value to a matching result value. Source and target languages live in two
 * LiveData fields, are saved to the "prefer_camera" preferences, and can be swapped or picked from
 * a bottom sheet; picking while a result is shown translates the same picture again.
 */
package com.cylerex.translate.camera

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Checkable
import androidx.activity.OnBackPressedCallback
import androidx.annotation.Keep
import androidx.annotation.RestrictTo
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import camerasource.CameraSource
import camerasource.CameraSourceImpl
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.google.mlkit.common.MlKitException
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.photo.translation.R
import com.cylerex.translate.activity.CameraActivity
import com.cylerex.translate.base.utils.CustomLocale
import com.cylerex.translate.base.view.wheel.WheelView
import com.cylerex.translate.ocr.datasource.CompleteResult
import com.cylerex.translate.ocr.result.CompleteTransfer
import com.cylerex.translate.ocr.result.ContrastActivity
import databinding.FragmentCameraBinding
import media.CameraFacing
import media.ImageFormat
import image.ImageMetaData
import app.ocr.OcrConfig
import app.ocr.PhotoTranslateViewModel
import app.util.Analytics
import app.util.LanguageCodes
import app.util.SupportedLanguages
import app.util.buildLocaleList
import app.util.isFastClick
import app.util.isNetworkAvailable
import app.util.putCameraPreference
import java.io.IOException
import java.util.Locale

/**
 * One onClick keyed on view id handles every button. As CameraSource.CameraListener it gets
 * captured pictures, capture failures and torch status changes from the camera source started in
 * initPreviewView.
 */
@Keep
@RestrictTo(RestrictTo.Scope.LIBRARY)
class CameraFragment : Fragment(R.layout.fragment_camera),
    View.OnClickListener, CameraSource.CameraListener {

    /**
     * Assigned in onViewCreated with bind(view); every method that touches a view needs it set
     * first.
     */
    private lateinit var binding: FragmentCameraBinding

    /**
     * Starts at STATE_CAMERA; the valid values are the STATE_ constants below.
     */
    private var currentStatus = STATE_CAMERA

    /**
     * Both language fields start as "en" until readLanguage replaces them. The observers set up in
     * initView relabel the language texts and re-check the exchange button on every new value.
     */
    private val sourceLiveData: MutableLiveData<String> = MutableLiveData("en")
    private val targetLiveData: MutableLiveData<String> = MutableLiveData("en")

    /**
     * The last successful translation result. enterCameraState clears it, and the contrast button
     * built in enterResultState packs it into a CompleteTransfer binder.
     */
    private var mCompleteResult: CompleteResult? = null

    /**
     * Scoped to this fragment and built through CameraViewModelFactory with the fragment passed
     * in.
     */
    private val translateViewModel: PhotoTranslateViewModel by viewModels { CameraViewModelFactory(this) }

    /**
     * Created in onViewCreated before initPreviewView and enterCameraState, both of which call
     * into it.
     */
    private lateinit var mCameraSource: CameraSource
    /**
     * Read from the "camera_style" intent extra, falling back to V3. It picks colors and icons,
     * and it decides whether the finish button goes back to the camera or closes the activity.
     */
    private lateinit var mStyle: CameraActivity.Style
    /**
     * Describes the image being translated. onImageSaved fills it from the camera, and
     * setImageFromUri clears it so doOcrTranslate builds it from the decoded bitmap.
     * translateImage does nothing while it is null.
     */
    private var mMetadata: ImageMetaData? = null
    /**
     * The torch state to restore when returning to the preview. onImageSaved and the torch button
     * save it, and enterCameraState re-applies it.
     */
    private var mPreTorchState = false

    /**
     * When true, enterCameraState finishes the activity instead of returning to the preview.
     */
    private var screenShotMode=false

    /**
     * A shared image (ACTION_SEND with an EXTRA_STREAM Uri) is translated like a gallery pick.
     * onViewCreated calls this after readLanguage, so the saved languages are already set.
     */
    private fun handleIntent() {
        requireActivity().intent?.let {
            if (it.action == Intent.ACTION_SEND) {
                (it.getParcelableExtra(Intent.EXTRA_STREAM) as Uri?)?.let {
                    setImageFromGallery(it)
                }
            }
        }
    }

    /**
     * Returns the screen to the live preview: clears the result, unlocks the controls and brings
     * back the torch and gallery buttons.
     */
    private fun enterCameraState() {
        // Nothing below runs in this mode, so the controls stay as they were when the activity
        // closes.
        if(screenShotMode){
            activity?.finish()
            return
        }
        mCompleteResult = null
        currentStatus = STATE_CAMERA

        binding.btnControl.visibility = View.VISIBLE
        binding.btnControl.state = binding.btnControl.cameraState
        binding.btnControl.animation?.cancel()
        binding.btnControl.isClickable = true

        binding.overlay.visibility = View.GONE
        binding.languageSelector.background?.alpha = 255
        binding.languageSelector.isClickable = true
        with(binding) {
            // A preview that is GONE stays GONE; otherwise it becomes INVISIBLE, which keeps its
            // layout space.
            if (ivPreview.visibility != View.GONE) {
                ivPreview.visibility = View.INVISIBLE
            }
            // The same selector serves as the contrast button in the result state, so its
            // listener, visibility and drawable are reset to the torch here.
            torchSelector.apply {
                this.setOnClickListener(this@CameraFragment)
                this.visibility = View.VISIBLE
                this.setButtonDrawable(R.drawable.selector_torch)
            }

            ivSelectImage.visibility = View.VISIBLE
        }

        hideProgressBar()

        binding.tvSourceLanguage.isClickable = true
        binding.tvTargetLanguage.isClickable = true

        // Each color lookup returns from the method when the fragment has no context, which also
        // skips the exchange button and torch restore below.
        when (mStyle) {
            CameraActivity.Style.V3 -> {
                binding.tvSourceLanguage.setTextColor(
                    ContextCompat.getColor(
                        context ?: return,
                        R.color.camera_tool_bg
                    )
                )
                binding.tvTargetLanguage.setTextColor(
                    ContextCompat.getColor(
                        context ?: return,
                        R.color.camera_tool_bg
                    )
                )
            }
            CameraActivity.Style.V4 -> {
                binding.tvSourceLanguage.setTextColor(
                    ContextCompat.getColor(
                        context ?: return,
                        R.color.camera_tool_bg_v4
                    )
                )
                binding.tvTargetLanguage.setTextColor(
                    ContextCompat.getColor(
                        context ?: return,
                        R.color.camera_tool_bg_v4
                    )
                )
            }
        }

        // The exchange button is unlocked only when exchangeState left it enabled for the current
        // language pair.
        if (binding.ivExchange.isEnabled) {
            binding.ivExchange.alpha = 1f
            binding.ivExchange.isClickable = true
        }

        // Turns the torch back to the state saved in mPreTorchState, which onImageSaved switched
        // off while the shot was processed.
        mCameraSource.enableTorch(mPreTorchState)
    }

    /**
     * Locks the language controls, shutter, torch and gallery buttons while a translation runs. It
     * does not touch currentStatus: onClick and setImageFromUri set it before calling, and the
     * picker submit sets it after. Unlike the other state methods, its color lookups use
     * requireContext, which throws when detached.
     */
    private fun enterTranslateState() {
        binding.tvSourceLanguage.isClickable = false
        binding.tvTargetLanguage.isClickable = false

        // The shrink animation keeps running until enterResultState or enterCameraState cancels
        // it.
        binding.btnControl.startAnimation(binding.btnControl.shrinkAnimation)
        binding.btnControl.isClickable = false
        // 102 of 255 is about 40% opacity, dimming the selector while a translation runs;
        // enterResultState and enterCameraState restore 255.
        binding.languageSelector.background?.alpha = 102
        binding.languageSelector.isClickable = false
        when (mStyle) {
            CameraActivity.Style.V3 -> {
                binding.tvSourceLanguage.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.camera_tool_bg2
                    )
                )
                binding.tvTargetLanguage.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.camera_tool_bg2
                    )
                )
            }
            CameraActivity.Style.V4 -> {
                binding.tvSourceLanguage.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.camera_tool_bg2_v4
                    )
                )
                binding.tvTargetLanguage.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.camera_tool_bg2_v4
                    )
                )
            }
        }
        binding.ivExchange.alpha = 0.5f
        binding.ivExchange.isClickable = false
        // Hides any overlay left from an earlier result while the new one is being made.
        binding.overlay.visibility = View.INVISIBLE

        with(binding) {
            torchSelector.visibility = View.INVISIBLE
            ivSelectImage.visibility = View.INVISIBLE
        }

    }

    /**
     * Runs after each emission of ocrTranslate or retranslate, once recognitionSuccess or
     * recognitionFailure has already moved currentStatus to a result value. The shutter switches
     * to its result state, so the next tap on it goes back to the camera.
     */
    private fun enterResultState(isSuccess: Boolean) {
        hideProgressBar()

        binding.tvSourceLanguage.isClickable = true
        binding.tvTargetLanguage.isClickable = true
        binding.btnControl.animation?.cancel()

        binding.btnControl.state = binding.btnControl.resultState
        binding.btnControl.isClickable = true
        binding.btnControl.visibility = View.VISIBLE
        binding.languageSelector.background?.alpha = 255
        binding.languageSelector.isClickable = true
        when (mStyle) {
            CameraActivity.Style.V3 -> {
                binding.tvSourceLanguage.setTextColor(
                    ContextCompat.getColor(
                        context ?: return,
                        R.color.camera_tool_bg
                    )
                )
                binding.tvTargetLanguage.setTextColor(
                    ContextCompat.getColor(
                        context ?: return,
                        R.color.camera_tool_bg
                    )
                )
            }
            CameraActivity.Style.V4 -> {
                binding.tvSourceLanguage.setTextColor(
                    ContextCompat.getColor(
                        context ?: return,
                        R.color.camera_tool_bg_v4
                    )
                )
                binding.tvTargetLanguage.setTextColor(
                    ContextCompat.getColor(
                        context ?: return,
                        R.color.camera_tool_bg_v4
                    )
                )
            }
        }

        // Restores full opacity for an enabled exchange button but leaves it not clickable while a
        // result is shown.
        if (binding.ivExchange.isEnabled) {
            binding.ivExchange.alpha = 1f
            binding.ivExchange.isClickable = false
        }

        // After a success the torch selector turns into a contrast button that opens
        // ContrastActivity with the result under "complete_result". After a failure it stays
        // hidden from enterTranslateState.
        if (isSuccess) {
            with(binding) {
                torchSelector.apply {
                    this.visibility = View.VISIBLE
                    this.setButtonDrawable(R.drawable.ic_contrast)
                    this.setOnClickListener {
                        val intent = Bundle().let {
                            it.putBinder("complete_result", CompleteTransfer(mCompleteResult))
                            // Without a context, the listener returns before starting the activity
                            // or logging the event.
                            Intent(this@CameraFragment.context ?: return@setOnClickListener, ContrastActivity::class.java).putExtras(it)
                        }
                        startActivity(intent)
                        this@CameraFragment.context?.let { Analytics.trackEvent(it, "PT_camera_contrast") }
                    }
                }
            }
        }
        binding.ivSelectImage.visibility = View.INVISIBLE

    }

    /**
     * Applies the style's icons and bottom bar color, routes every button to onClick, and starts
     * observing both language fields for the view's lifetime.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initView(view: View) {
        when (mStyle) {
            CameraActivity.Style.V3 -> {
                binding.ivFinish.setImageResource(R.drawable.ic_back2)
                binding.ivExchange.setImageResource(R.mipmap.arrow)
                binding.bottomControl.setBackgroundColor(
                    ContextCompat.getColor(
                        context ?: return,
                        R.color.camera_tool_bg
                    )
                )
            }
            CameraActivity.Style.V4 -> {
                binding.ivFinish.setImageResource(R.drawable.ic_cancel_v4)
                binding.ivExchange.setImageResource(R.mipmap.ic_arrow_v4)
                binding.bottomControl.setBackgroundColor(
                    ContextCompat.getColor(
                        context
                            ?: return, R.color.camera_tool_bg_v4

                    )
                )
            }
        }

        binding.btnControl.setOnClickListener(this)
        binding.btnControl.style = mStyle
        binding.ivSelectImage.setOnClickListener(this)
        binding.ivExchange.setOnClickListener(this)
        binding.languageSelector.setOnClickListener(this)
        binding.ivFinish.setOnClickListener(this)
        binding.tvSourceLanguage.setOnClickListener(this)
        binding.tvTargetLanguage.setOnClickListener(this)

        // Each change shows the display name of the tag in the default locale; for example, "de"
        // reads "German" on an English device. It then re-checks whether the pair can be swapped.
        sourceLiveData.observe(viewLifecycleOwner) {
            binding.tvSourceLanguage.text = Locale.forLanguageTag(it).displayLanguage
            exchangeState()
        }
        targetLiveData.observe(viewLifecycleOwner) {
            binding.tvTargetLanguage.text = Locale.forLanguageTag(it).displayLanguage
            exchangeState()
        }
        // While a successful result is shown, pressing the preview hides the translated overlay to
        // reveal the photo, and lifting shows it again. The listener returns true in every state,
        // so it consumes all touches on the preview.
        binding.ivPreview.setOnTouchListener { v, event ->
            if (currentStatus == STATE_RESULT_FROM_CAMERA_SUCCESS || currentStatus == STATE_RESULT_FROM_GALLERY_SUCCESS) {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    if (binding.overlay.visibility != View.GONE) {
                        binding.overlay.visibility = View.GONE
                    }
                } else if (event.action == MotionEvent.ACTION_UP) {
                    if (binding.overlay.visibility != View.VISIBLE) {
                        binding.overlay.visibility = View.VISIBLE
                    }
                }
            }
            true
        }
    }

    /**
     * Sets the starting languages. The source comes from "key_source_lang", defaulting to English,
     * and is kept only if LanguageCodes.codes contains it. A "camera_source_language" extra found
     * in the Latin or non-Latin list replaces it. The target comes from PREFER_KEY_TARGET_LANG,
     * defaulting to the device language, and a "camera_target_language" extra found in
     * allLanguages replaces it. Without a context nothing changes and both fields stay "en".
     */
    private fun readLanguage(view: View) {
        val sharedPreferences = context?.getSharedPreferences(
            "prefer_camera",
            Context.MODE_PRIVATE
        ) ?: return
        val defaultSource = Locale.ENGLISH.language
        val preSource = sharedPreferences.getString(
            "key_source_lang",
            defaultSource
        ) ?: defaultSource
        val sourceInCodes = LanguageCodes.codes.contains(preSource)
        // With no extra, this falls back to the checked preference, so the list checks below can
        // only assign the same value again. For example, a stored "xx" missing from the codes
        // becomes "en" both here and in source.
        val sourceLangParam =
            activity?.intent?.getStringExtra("camera_source_language")
                ?: if (sourceInCodes) preSource else defaultSource
        var source = if (sourceInCodes) preSource else defaultSource
        Log.d("cjslog","outside source:$sourceLangParam")
        val latinLanguages = SupportedLanguages.latinLanguages

        if (isListedLanguage(sourceLangParam, latinLanguages)) {
            source = sourceLangParam
        } else if (isListedLanguage(sourceLangParam, SupportedLanguages.nonLatinLanguages)) {
            source = sourceLangParam
        }

        // Filipino is looked up under the "tl" code
        val defaultLanguageCode =
            if (Locale.getDefault().language == "fil") "tl" else Locale.getDefault().language
        val preTarget = sharedPreferences.getString(PREFER_KEY_TARGET_LANG, defaultLanguageCode)
            ?: defaultLanguageCode
        val targetLangParam =
            activity?.intent?.getStringExtra("camera_target_language")
                ?: preTarget
        var target = preTarget
        Log.d("cjslog","outside target:$targetLangParam")
        val allLanguages = SupportedLanguages.allLanguages
        if (isListedLanguage(targetLangParam, allLanguages)) {
            target = targetLangParam
        }
        sourceLiveData.value = source
        targetLiveData.value = target
    }

    /**
     * Searches for the tag as a literal piece of text anywhere in the sequence, so a tag passes
     * when its characters appear inside any part of the list. An empty tag is rejected first,
     * because an empty literal matches every sequence.
     */
    private fun isListedLanguage(tag: String, languages: CharSequence): Boolean {
        return tag.isNotEmpty() && Regex.fromLiteral(tag).containsMatchIn(languages)
    }

    /**
     * Shows a bottom sheet with a source wheel and a target wheel. Choices stay in local variables
     * until submit, which saves them, updates the LiveData and, when a result is on screen,
     * translates the shown picture again.
     */
    @SuppressLint("InflateParams")
    private fun languagePicker(context: Context, view: View) {
        val bottomSheetDialog = BottomSheetDialog(requireActivity())

        val layout = LayoutInflater.from(context).inflate(R.layout.layout_language_picker, null)
        when (mStyle) {
            CameraActivity.Style.V3 -> layout.setBackgroundResource(R.drawable.picker_bg)
            CameraActivity.Style.V4 -> layout.setBackgroundResource(R.drawable.picker_bg_v4)
        }
        bottomSheetDialog.setContentView(layout)
        // Clears the sheet container's background so the rounded background set on the layout
        // above shows through.
        bottomSheetDialog.window?.findViewById<View>(R.id.design_bottom_sheet)
            ?.setBackgroundResource(android.R.color.transparent)

        val sourcePicker = layout.findViewById<WheelView>(R.id.np_source_picker)
        val targetPicker = layout.findViewById<WheelView>(R.id.np_target_picker)
        val submit = layout.findViewById<View>(R.id.submit_language)

        // The source list has only Latin languages unless OcrConfig.useLocalOcr is set;
        // exchangeState uses the same rule.
        val sourceList = when (OcrConfig.useLocalOcr) {
            true -> buildLocaleList(SupportedLanguages.latinLanguages, SupportedLanguages.nonLatinLanguages)
            false -> buildLocaleList(SupportedLanguages.latinLanguages)
        }

        val sourceDataList = Array(sourceList.size()) {
            CustomLocale(sourceList[it].language, sourceList[it].displayLanguage)
        }

        // Uses the last entry whose tag equals the current source, or the first entry when none
        // match.
        val sourceIndex = sourceLiveData.value?.let {
            sourceDataList.indices.findLast { index ->
                sourceDataList[index].languageTag == it
            }
        } ?: 0
        sourcePicker.setData(sourceDataList.toList())
        sourcePicker.selectedItemPosition = sourceIndex

        val targetList = buildLocaleList(SupportedLanguages.allLanguages)
        val targetDataList = Array(targetList.size()) {
            CustomLocale(targetList[it].language, targetList[it].displayLanguage)
        }
        // Matches the target by the entry's language, or falls back to the first entry when none
        // match.
        val targetIndex = targetLiveData.value?.let {
            (0..targetList.size()).find { index ->
                targetList[index]?.language == it
            }
        } ?: 0
        targetPicker.setData(targetDataList.toList())
        targetPicker.selectedItemPosition = targetIndex

        // Read back from the wheels, so submitting without scrolling keeps the preselected
        // entries.
        var selectSource: CustomLocale = sourceDataList[sourcePicker.selectedItemPosition]
        var selectTarget: CustomLocale = targetDataList[targetPicker.selectedItemPosition]

        sourcePicker.setOnItemSelectedListener { _, _, position ->
            selectSource = sourceDataList[position]
        }
        targetPicker.setOnItemSelectedListener { _, _, position ->
            selectTarget = targetDataList[position]
        }

        submit.setOnClickListener {
            putCameraPreference(context, "key_source_lang", selectSource.languageTag)
            putCameraPreference(context, PREFER_KEY_TARGET_LANG, selectTarget.languageTag)
            sourceLiveData.value = selectSource.languageTag
            targetLiveData.value = selectTarget.languageTag
            if (bottomSheetDialog.isShowing) {
                bottomSheetDialog.dismiss()
            }
            // A new translation runs only while a success or failure result is shown. In the
            // camera state, only the labels and preferences change.
            if (currentStatus == STATE_RESULT_FROM_CAMERA_SUCCESS
                || currentStatus == STATE_RESULT_FROM_GALLERY_SUCCESS
                || currentStatus == STATE_RESULT_FROM_CAMERA_FAIL
                || currentStatus == STATE_RESULT_FROM_GALLERY_FAIL) {
                // The new languages are already saved and shown at this point; only the new
                // translation and the analytics event are skipped.
                if (context.isNetworkAvailable().not()) {
                    Snackbar.make(view, R.string.network_unavailable, Snackbar.LENGTH_SHORT).show()
                    return@setOnClickListener
                }

                // Translate the shown picture again with the new languages
                binding.ivPreview.drawable?.toBitmap()?.let {
                    showProgressBar()
                    enterTranslateState()
                    // A failure status is left as it is here, so on success recognitionSuccess
                    // moves it to the matching success value, and on failure recognitionFailure
                    // leaves it unchanged.
                    if (currentStatus == STATE_RESULT_FROM_CAMERA_SUCCESS) {
                        currentStatus = STATE_TRANSLATING_CAMERA
                    } else if (currentStatus == STATE_RESULT_FROM_GALLERY_SUCCESS) {
                        currentStatus = STATE_TRANSLATING_GALLERY
                    }

                    val sourceLanguage = sourceLiveData.value ?: return@let
                    val targetLanguage = targetLiveData.value ?: return@let

                    // Each submit observes a new LiveData from retranslate, tied to the view
                    // lifecycle.
                    translateViewModel.retranslate(it, sourceLanguage, targetLanguage)
                        .observe(viewLifecycleOwner) {
                            if (it.isSuccess) {
                                mCompleteResult = it.getOrNull()
                                recognitionSuccess(mCompleteResult?.renderResult)
                            } else {
                                recognitionFailure(it.exceptionOrNull())
                            }
                            enterResultState(it.isSuccess)
                        }
                }
            }

            // Logs the pair as "source&target", for example "en&de", after every submit that got
            // past the network check.
            val sourceSelected = sourceLiveData.value ?: return@setOnClickListener
            val targetSelected = targetLiveData.value ?: return@setOnClickListener
            Analytics.trackEvent(
                context,
                "PT_lan_click_success",
                "source_target_language",
                "$sourceSelected&$targetSelected"
            )
        }

        // The language bar is hidden while the sheet is open. On dismiss it comes back and the
        // full-screen mode from onViewCreated is re-applied, but only while the fragment still has
        // an activity.
        bottomSheetDialog.setOnShowListener {
            binding.languageSelector.visibility = View.INVISIBLE
        }
        bottomSheetDialog.setOnDismissListener {
            activity?.also {
                binding.languageSelector.visibility = View.VISIBLE
                ImmersionBar.with(this@CameraFragment).fullScreen(true).init()
            }
        }

        targetPicker.setVibratorEnable(true)
        sourcePicker.setVibratorEnable(true)

        bottomSheetDialog.show()
    }

    /**
     * Swaps the two languages and saves both; the LiveData observers then relabel the texts and
     * re-run exchangeState. A shown result is not translated again.
     */
    private fun exchangeLanguage(context: Context) {
        val newSource = targetLiveData.value ?: return
        val newTarget = sourceLiveData.value ?: return

        putCameraPreference(context, "key_source_lang", newSource)
        putCameraPreference(context, PREFER_KEY_TARGET_LANG, newTarget)

        sourceLiveData.value = newSource
        targetLiveData.value = newTarget
    }

    /**
     * Requires binding and mCameraSource to be set; the preview goes into previewContainer with
     * this fragment as listener.
     */
    private fun initPreviewView(view: View) {
        mCameraSource.startPreview(requireContext(), binding.previewContainer, this)
    }

    /**
     * Results come back through onPicturetaked or onPicturetakeFail.
     */
    private fun takePicture(context: Context) {
        mCameraSource.capture()
    }

    /**
     * img is either the captured ByteArray or a gallery Uri. Glide decodes it into a Bitmap, shows
     * it in ivPreview and then starts the translation. A load failure shows the fail toast for
     * 2000 ms and returns to the camera state.
     */
    private fun doOcrTranslate(img: Any) {
        Glide.with(requireContext()).asBitmap().load(img)
            .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean {
                    binding.failToast.visibility = View.VISIBLE
                    binding.failToastText.text = getString(R.string.load_image_fail)
                    binding.failToast.postDelayed({
                        binding.failToast.visibility = View.GONE
                    }, 2000)
                    enterCameraState()
                    // Returning false lets Glide carry on with its normal handling of the request.
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any,
                    target: Target<Bitmap>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    binding.ivPreview.visibility = View.VISIBLE
                    // Falls back to "en" if either LiveData is empty.
                    val sourceLanguage = sourceLiveData.value ?: "en"
                    val targetLanguage = targetLiveData.value ?: "en"
                    showProgressBar()

                    // Camera shots set the metadata in onImageSaved first. A gallery image, whose
                    // metadata setImageFromUri clears, gets its own width and height, rotation 0,
                    // back facing and JPEG.
                    if (mMetadata == null) {
                        mMetadata = ImageMetaData(
                            resource.width,
                            resource.height,
                            0,
                            CameraFacing.BACK,
                            ImageFormat.JPEG
                        )
                    }
                    // Since mMetadata is set just above, translateImage gets metadata here. Each
                    // emission stores the result, updates the status and enters the result state.
                    translateImage(resource, sourceLanguage, targetLanguage)?.observe(viewLifecycleOwner) {
                        if (it.isSuccess) {
                            mCompleteResult = it.getOrNull()
                            recognitionSuccess(mCompleteResult?.renderResult)
                        } else {
                            recognitionFailure(it.exceptionOrNull())
                        }
                        enterResultState(it.isSuccess)
                    }

                    // Without a context the method returns false before logging, and the
                    // translation already started keeps running.
                    Analytics.trackEvent(
                        context ?: return false,
                        "Trans_start_translate",
                        hashMapOf(
                            "language" to "$sourceLanguage-$targetLanguage",
                            "moduleType" to "modulePic"
                        )
                    )
                    return false
                }
            }).into(binding.ivPreview)
    }

    /**
     * Stores the camera's metadata before doOcrTranslate so its null check keeps it. The torch
     * choice is saved and the torch switched off until enterCameraState restores it.
     */
    private fun onImageSaved(data: ByteArray, metadata: ImageMetaData) {
        mMetadata = metadata
        doOcrTranslate(data)
        mPreTorchState = binding.torchSelector.isChecked
        mCameraSource.enableTorch(false)
    }

    /**
     * Shows a non-cancelable alert whose OK button finishes the activity. The message is always
     * camera_unavailable; exc is not shown.
     */
    private fun showErrorAlert(context: Context, exc: Exception) {
        val listener = DialogInterface.OnClickListener { _, _ ->
            activity?.finish()
        }
        AlertDialog.Builder(context)
            .setTitle(android.R.string.dialog_alert_title)
            .setMessage(R.string.camera_unavailable)
            .setPositiveButton(android.R.string.ok, listener)
            .setCancelable(false)
            .create()
            .show()
    }

    /**
     * Returns null when no metadata is set, in which case the caller gets no result.
     */
    private fun translateImage(
        bitmap: Bitmap,
        sourceLanguage: String,
        targetLanguage: String
    ): LiveData<Result<CompleteResult>>? {
        Log.d("cjslog","source:$sourceLanguage $targetLanguage")
        val metadata = mMetadata ?: return null

        return translateViewModel.ocrTranslate(bitmap, metadata, sourceLanguage, targetLanguage)
    }

    /**
     * Moves a translating status to its matching failure status; any other status is left as it
     * was. Then reports the error.
     */
    private fun recognitionFailure(exception: Throwable? = null) {
        when (currentStatus) {
            STATE_TRANSLATING_CAMERA -> currentStatus = STATE_RESULT_FROM_CAMERA_FAIL
            STATE_TRANSLATING_GALLERY -> currentStatus = STATE_RESULT_FROM_GALLERY_FAIL
        }
        showTranslateError(exception)
    }

    /**
     * Moves a translating status to its matching success status and logs success events. A failure
     * status, reached when a result is translated again from the picker, becomes the matching
     * success status. The rendered bitmap is then loaded into the overlay.
     */
    private fun recognitionSuccess(newBitmap: Bitmap?) {
        when (currentStatus) {
            STATE_TRANSLATING_GALLERY -> {
                currentStatus = STATE_RESULT_FROM_GALLERY_SUCCESS

                // Without a context the whole method returns here, so the overlay is never loaded.
                context?.let { Analytics.trackEvent(it, "PT_gallery_recognize_success") } ?: return
                val sourceSelected = sourceLiveData.value ?: return
                val targetSelected = targetLiveData.value ?: return

                Analytics.trackEvent(
                    context ?: return,
                    "Trans_translate_success",
                    hashMapOf(
                        "language" to "$sourceSelected-$targetSelected",
                        "moduleType" to "modulePic"
                    )
                )
            }
            STATE_TRANSLATING_CAMERA -> {
                currentStatus = STATE_RESULT_FROM_CAMERA_SUCCESS

                context?.let { Analytics.trackEvent(it, "PT_camera_recognize_success") } ?: return
                val sourceSelected = sourceLiveData.value ?: return
                val targetSelected = targetLiveData.value ?: return

                Analytics.trackEvent(
                    context ?: return,
                    "Trans_translate_success",
                    hashMapOf(
                        "language" to "$sourceSelected-$targetSelected",
                        "moduleType" to "modulePic"
                    )
                )
            }
            STATE_RESULT_FROM_GALLERY_FAIL -> {
                currentStatus = STATE_RESULT_FROM_GALLERY_SUCCESS
            }
            STATE_RESULT_FROM_CAMERA_FAIL -> {
                currentStatus = STATE_RESULT_FROM_CAMERA_SUCCESS
            }
        }

        // The overlay is made visible only once Glide has the drawable ready.
        Glide.with(context ?: return).load(newBitmap).listener(object :
            RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                binding.overlay.visibility = View.VISIBLE
                return false
            }
        }).into(binding.overlay)
    }

    private fun showProgressBar() {
        binding.progress.visibility = View.VISIBLE
    }

    private fun hideProgressBar() {
        binding.progress.visibility = View.GONE
    }

    /**
     * Shows the exception message, or an empty text, for 2000 ms. Because recognitionFailure sets
     * the failure status first, the branch below can tell camera from gallery. For example, an
     * IOException during a gallery translation logs "PT_gallery_recognize_failure" with
     * "network_problem"; an MlKitException logs "timeout", and anything else logs
     * "recognize_fail".
     */
    private fun showTranslateError(exception: Throwable? = null) {
        binding.failToast.visibility = View.VISIBLE
        binding.failToastText.text = exception?.message ?: ""
        binding.failToast.postDelayed({
            binding.failToast.visibility = View.GONE
        }, 2000)
        when (currentStatus) {
            STATE_RESULT_FROM_CAMERA_FAIL -> {
                when (exception) {
                    is MlKitException -> {
                        context?.let {
                            Analytics.trackEvent(
                                it,
                                "PT_camera_recognize_failure",
                                "errorcode",
                                "timeout"
                            )
                        } ?: return
                    }
                    is IOException -> {
                        context?.let {
                            Analytics.trackEvent(
                                it,
                                "PT_camera_recognize_failure",
                                "errorcode",
                                "network_problem"
                            )
                        } ?: return
                    }
                    else -> {
                        context?.let {
                            Analytics.trackEvent(
                                it,
                                "PT_camera_recognize_failure",
                                "errorcode",
                                "recognize_fail"
                            )
                        } ?: return
                    }
                }
            }
            STATE_RESULT_FROM_GALLERY_FAIL -> {
                when (exception) {
                    is MlKitException -> {
                        context?.let {
                            Analytics.trackEvent(
                                it,
                                "PT_gallery_recognize_failure",
                                "errorcode",
                                "timeout"
                            )
                        } ?: return
                    }
                    is IOException -> {
                        context?.let {
                            Analytics.trackEvent(
                                it,
                                "PT_gallery_recognize_failure",
                                "errorcode",
                                "network_problem"
                            )
                        } ?: return
                    }
                    else -> {
                        context?.let {
                            Analytics.trackEvent(
                                it,
                                "PT_gallery_recognize_failure",
                                "errorcode",
                                "recognize_fail"
                            )
                        } ?: return
                    }
                }
            }
        }

        // Reached after either branch or for any other status; logs the pair with the message or
        // "unknown error".
        val sourceSelected = sourceLiveData.value ?: return
        val targetSelected = targetLiveData.value ?: return

        Analytics.trackEvent(
            context ?: return,
            "Trans_translate_failure",
            hashMapOf(
                "language" to "$sourceSelected-$targetSelected",
                "moduleType" to "modulePic",
                "errorMessage" to (exception?.message ?: "unknown error")
            )
        )
    }

    /**
     * Sets the gallery translating status before locking the UI, and clears the metadata so
     * doOcrTranslate builds it from the bitmap's own size.
     */
    private fun setImageFromUri(uri: Uri) {
        currentStatus = STATE_TRANSLATING_GALLERY
        enterTranslateState()
        mMetadata = null
        doOcrTranslate(uri)
    }

    // The exchange button is only enabled when both languages can swap sides
    private fun exchangeState() {
        val target = targetLiveData.value ?: return
        val source = sourceLiveData.value ?: return
        val sourceLatins = when (OcrConfig.useLocalOcr) {
            true -> buildLocaleList(SupportedLanguages.latinLanguages, SupportedLanguages.nonLatinLanguages)
            false -> buildLocaleList(SupportedLanguages.latinLanguages)
        }
        val targetLocales = buildLocaleList(SupportedLanguages.allLanguages)
        binding.ivExchange.isEnabled =
            sourceLatins.toLanguageTags().contains(target) && targetLocales.toLanguageTags().contains(source)
        binding.ivExchange.alpha = (if (binding.ivExchange.isEnabled) {
            1f
        } else {
            0.5f
        })
    }

    /**
     * The order matters. mStyle, binding and mCameraSource must exist before initView and
     * enterCameraState use them, and readLanguage runs before handleIntent so a shared image is
     * translated with the saved languages.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ImmersionBar.with(this, false).hideBar(BarHide.FLAG_HIDE_BAR).fullScreen(true).init()
        mStyle = (activity?.intent?.getSerializableExtra("camera_style") as? CameraActivity.Style) ?: CameraActivity.Style.V3
        binding = FragmentCameraBinding.bind(view)
        mCameraSource = CameraSourceImpl()
        initPreviewView(view)
        initView(view)
        enterCameraState()
        readLanguage(view)
        handleIntent()
        mCameraSource.setCameraListener(this)

        // The callback is bound to the view lifecycle. From any result, back returns to the
        // camera; in the camera or translating states it finishes the activity.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (currentStatus == STATE_RESULT_FROM_GALLERY_FAIL
                        || currentStatus == STATE_RESULT_FROM_GALLERY_SUCCESS
                        || currentStatus == STATE_RESULT_FROM_CAMERA_SUCCESS
                        || currentStatus == STATE_RESULT_FROM_CAMERA_FAIL) {
                        enterCameraState()
                    } else {
                        activity?.finish()
                    }
                }
            })
    }

    /**
     * Uses requireContext, which throws if the fragment has no context.
     */
    fun cameraInitializeFail(exception: Exception) {
        showErrorAlert(requireContext(), exception)
    }

    fun setScreenShotMode(enabled: Boolean){
        screenShotMode=enabled
    }

    /**
     * A picture arriving after the fragment is detached, or when the activity is gone or
     * destroyed, is dropped.
     */
    override fun onPicturetaked(data: ByteArray, metadata: ImageMetaData) {
        if (!isDetached && activity?.isDestroyed == false) {
            onImageSaved(data, metadata)
        }
    }

    /**
     * The status stays at camera translating while the alert is up; its OK button finishes the
     * activity.
     */
    override fun onPicturetakeFail(exception: Exception) {
        showErrorAlert(requireActivity(), exception)
    }

    // 0: torch switched on, 1: torch switched off
    override fun onStatusChange(state: Int) {
        // Any other value is ignored.
        when (state) {
            0 -> {
                binding.torchSelector.isChecked = true
            }
            1 -> {
                binding.torchSelector.isChecked = false
            }
        }
    }

    /**
     * mPreTorchState is kept, so enterCameraState can turn the torch back on later.
     */
    override fun onPause() {
        super.onPause()
        mCameraSource.enableTorch(false)
    }

    /**
     * Same path and event as setImageFromGallery.
     */
    fun setImageFromShot(uri: Uri) {
        setImageFromUri(uri)
        context?.let { Analytics.trackEvent(it, "PT_gallery_iden_click") }
    }

    fun setImageFromGallery(uri: Uri) {
        setImageFromUri(uri)
        context?.let { Analytics.trackEvent(it, "PT_gallery_iden_click") }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_control -> {
                // Returns early when isFastClick reports true for this view.
                if (v.isFastClick()) {
                    return
                }
                if (v.context.isNetworkAvailable().not()) {
                    Snackbar.make(v, R.string.network_unavailable, Snackbar.LENGTH_SHORT).show()
                    return
                }
                // From any result, the shutter goes back to the preview; from the camera, it
                // captures. Translating states fall through, since enterTranslateState makes the
                // button not clickable then.
                when (currentStatus) {
                    STATE_RESULT_FROM_CAMERA_SUCCESS,
                    STATE_RESULT_FROM_GALLERY_SUCCESS,
                    STATE_RESULT_FROM_GALLERY_FAIL,
                    STATE_RESULT_FROM_CAMERA_FAIL -> {
                        enterCameraState()
                        Analytics.trackEvent(context ?: return, "PT_camera_refresh")
                    }
                    STATE_CAMERA -> {
                        // The status is set before capture so the result callbacks map from camera
                        // translating.
                        currentStatus = STATE_TRANSLATING_CAMERA
                        enterTranslateState()
                        takePicture(v.context)
                        Analytics.trackEvent(context ?: return, "PT_camera_click")
                    }
                }
            }
            R.id.iv_select_image -> {
                if (v.isFastClick()) {
                    return
                }
                if (v.context.isNetworkAvailable().not()) {
                    Snackbar.make(v, R.string.network_unavailable, Snackbar.LENGTH_SHORT).show()
                    return
                }
                // The picked image comes back in onActivityResult under REQUEST_CODE_SELECT_IMAGE.
                // A device with no picker shows the gallery_not_found toast for 2000 ms.
                try {
                    val intent = Intent(Intent.ACTION_PICK).setType("image/*")
                    startActivityForResult(intent, REQUEST_CODE_SELECT_IMAGE)
                    context?.let { Analytics.trackEvent(it, "PT_gallery_click") }
                } catch (e: ActivityNotFoundException) {
                    binding.failToast.visibility = View.VISIBLE
                    binding.failToastText.setText(context?.getString(R.string.gallery_not_found))
                    binding.failToast.postDelayed({ binding.failToast.visibility = View.GONE }, 2000)
                }
            }
            // Reads the selector's checked state after the tap; a view that is not Checkable
            // counts as off. In a successful result state the selector has its own contrast
            // listener, so this branch does not run then.
            R.id.torch_selector -> {
                val isChecked = (v as? Checkable)?.isChecked
                mCameraSource.enableTorch(isChecked == true)
                mPreTorchState = isChecked == true
                Analytics.trackEvent(context ?: return, "PT_flash_click")
            }
            R.id.iv_finish -> {
                if (v.isFastClick()) {
                    return
                }
                // In V3, finish from a result goes back to the camera; in V4 it always logs an
                // exit and finishes.
                when (mStyle) {
                    CameraActivity.Style.V3 -> {
                        if (currentStatus == STATE_RESULT_FROM_GALLERY_FAIL
                            || currentStatus == STATE_RESULT_FROM_GALLERY_SUCCESS
                            || currentStatus == STATE_RESULT_FROM_CAMERA_SUCCESS
                            || currentStatus == STATE_RESULT_FROM_CAMERA_FAIL) {
                            enterCameraState()
                        } else {
                            Analytics.trackEvent(context ?: return, "PT_exit")
                            activity?.finish()
                        }
                    }
                    CameraActivity.Style.V4 -> {
                        Analytics.trackEvent(context ?: return, "PT_exit")
                        activity?.finish()
                    }
                }
            }
            // Any of the three views opens the picker. The event type is "1" in the camera state,
            // "5" for a camera success and "3" for a gallery success; other states log nothing.
            R.id.tv_source_language, R.id.tv_target_language, R.id.language_selector -> {
                if (v.isFastClick()) {
                    return
                }
                languagePicker(v.context, v)
                val context = context ?: return
                when (currentStatus) {
                    STATE_CAMERA -> {
                        Analytics.trackEvent(
                            context,
                            "PT_lan_click",
                            "type",
                            "1"
                        )
                    }
                    STATE_RESULT_FROM_CAMERA_SUCCESS -> {
                        Analytics.trackEvent(
                            context,
                            "PT_lan_click",
                            "type",
                            "5"
                        )
                    }
                    STATE_RESULT_FROM_GALLERY_SUCCESS -> {
                        Analytics.trackEvent(
                            context,
                            "PT_lan_click",
                            "type",
                            "3"
                        )
                    }
                }
            }
            R.id.iv_exchange -> {
                if (v.isFastClick()) {
                    return
                }
                // Swaps the saved and shown languages through exchangeLanguage, then logs the
                // switch if a context is still there.
                exchangeLanguage(v.context)
                Analytics.trackEvent(context ?: return, "PT_lan_click_switch")
            }
        }
    }

    /**
     * A picked image starts a gallery translation. The two language request codes only write the
     * preference; the shown languages are not updated here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_SELECT_IMAGE -> {
                data?.data?.also { setImageFromGallery(it) }
            }
            REQUEST_CODE_SELECT_SOURCE_LANGUAGE -> {
                val source = data?.getStringExtra("languageTag") ?: return
                putCameraPreference(context ?: return, "key_source_lang", source)
            }
            REQUEST_CODE_SELECT_TARGET_LANGUAGE -> {
                val target = data?.getStringExtra("languageTag") ?: return
                putCameraPreference(context ?: return, PREFER_KEY_TARGET_LANG, target)
            }
        }
    }

    /**
     * Status values kept in currentStatus, request codes for startActivityForResult, and the
     * shared preference key.
     */
    companion object {
        const val STATE_CAMERA = 100
        const val STATE_SELECT_IMAGE = 300
        const val STATE_RESULT_FROM_CAMERA_SUCCESS = 400
        const val STATE_RESULT_FROM_GALLERY_SUCCESS = 401
        const val STATE_RESULT_FROM_CAMERA_FAIL = 402
        const val STATE_RESULT_FROM_GALLERY_FAIL = 403
        const val STATE_TRANSLATING_CAMERA = 500
        const val STATE_TRANSLATING_GALLERY = 501

        const val REQUEST_CODE_SELECT_IMAGE = 1000
        const val REQUEST_CODE_SELECT_SOURCE_LANGUAGE = 1100
        const val REQUEST_CODE_SELECT_TARGET_LANGUAGE = 1200

        /**
         * Key for the target language, used by readLanguage, the picker submit, exchangeLanguage
         * and onActivityResult.
         */
        const val PREFER_KEY_TARGET_LANG = "key_target_lang"
    }
}
