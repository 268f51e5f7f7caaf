/*
 * Shows OCR text next to its translation and lets the user edit the source and translate it again.
 * The shared ResultViewModel's completeResult fills both fields, joining blocks and translated
 * texts with newlines. The language pair from preferences feeds startTranslate, which translates
 * the source line by line through a fragment-scoped EmptyViewModel and writes the joined result
 * back into the target field. The source field's focus listener swaps the contrastEdit button's
 * click handler between starting an edit and translating. The two copy buttons share onClick.
 */
package com.cylerex.translate.ocr.result

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.photo.translation.R
import com.cylerex.TranslationController
import app.util.Analytics
import app.util.copyToClipboard
import app.util.isNetworkAvailable
import app.translate2.EmptyViewModel
import app.translate2.doTranslate
import app.translate2.ResultViewModel
import databinding.ContrastEditBinding
import java.util.Locale

@Keep
class ContrastEditFragment : Fragment(R.layout.contrast_edit_layout), View.OnClickListener {
    /**
     * Scoped to the activity, so completeResult carries the result produced before this screen
     * opened.
     */
    private val model: ResultViewModel by activityViewModels()
    private lateinit var binding: ContrastEditBinding
    /**
     * Both languages default to "en" until readLanguage overwrites them.
     */
    private val sourceLiveData = MutableLiveData("en")
    private val targetLiveData = MutableLiveData("en")

    private fun readLanguage() {
        val sharedPreferences =
            context?.getSharedPreferences("prefer_camera", Context.MODE_PRIVATE) ?: return
        val source = TranslationController.sourceLanguage
        val target = TranslationController.targetLanguage
        // A missing key falls back to the controller's current language, and the device language
        // is used only when getString returns null.
        val sourceLang =
            sharedPreferences.getString("key_source_lang", source) ?: Locale.getDefault().language
        val targetLang =
            sharedPreferences.getString("key_target_lang", target) ?: Locale.getDefault().language
        sourceLiveData.value = sourceLang
        targetLiveData.value = targetLang
    }

    private val translateViewModel: EmptyViewModel by viewModels { ViewModelProvider.NewInstanceFactory() }

    /**
     * Each piece is one source line, and the translated texts are joined back with newlines so the
     * line structure carries over.
     */
    private fun startTranslate(pieces: java.util.ArrayList<String>) {
        binding.loadingProgressBar.visibility = View.VISIBLE
        val from = sourceLiveData.value ?: return
        val to = targetLiveData.value ?: return
        hideSoftKeyboard()
        translateViewModel.doTranslate(
            context ?: return,
            from,
            to,
            pieces
        ).observe(viewLifecycleOwner) {
            binding.loadingProgressBar.visibility = View.GONE
            binding.contrastEdit.setImageResource(R.drawable.ic_contrast_edit)
            val context = context ?: return@observe
            // The network toast is extra, and the success or failure handling below still runs.
            if (!context.isNetworkAvailable()) {
                Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show()
            }
            // A failed Result and a successful Result with a null response both show
            // translate_fail; a response without texts clears the target to empty text.
            if (it.isSuccess) {
                val response = it.getOrNull()
                if (response != null) {
                    val resultText = StringBuilder()
                    response.result?.texts?.let {
                        it.forEachIndexed { index, text ->
                            resultText.append(text)
                            // Comparing with the last index keeps the newline out of the end;
                            // three texts "a", "b", "c" give "a\nb\nc".
                            if (index < it.size - 1) {
                                resultText.append("\n")
                            }
                        }
                    }
                    binding.targetText.setText(resultText)

                } else {
                    Toast.makeText(context, R.string.translate_fail, Toast.LENGTH_SHORT)
                        .show()
                }
            } else {
                Toast.makeText(context, R.string.translate_fail, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Clearing focus fires the focus listener, which puts the contrastEdit button back into edit
     * mode.
     */
    private fun hideSoftKeyboard() {
        val activity = activity ?: return
        binding.sourceEdit.clearFocus()
        val edit = binding.sourceEdit
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(edit.windowToken, 0)
    }

    /**
     * Requesting focus runs before the activity check, so the button switches to translate mode
     * even when no activity is available to show the keyboard.
     */
    private fun showSoftKeyboard() {
        binding.sourceEdit.requestFocus()
        val activity = activity ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(binding.sourceEdit, 0)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = ContrastEditBinding.bind(view)
        // Every emission overwrites both fields and discards any edits the user typed.
        model.completeResult.observe(viewLifecycleOwner) { result ->
            var ocrAll = StringBuilder()
            var transAll = StringBuilder()
            // The sizes are read once to find the last index; missing blocks or texts count as 0
            // and leave the field empty.
            var ocrSize = result.ocrResult?.blocks?.size ?: 0
            var transSize = result.transResponse?.result?.texts?.size ?: 0
            result.ocrResult?.blocks?.forEachIndexed { index, block ->
                ocrAll.append(block.text)
                if (index < ocrSize - 1) {
                    ocrAll.append("\n")
                }
            }
            binding.sourceEdit.setText(ocrAll)
            result.transResponse?.result?.texts?.forEachIndexed { index, text ->
                transAll.append(text)
                if (index < transSize - 1) {
                    transAll.append("\n")
                }
            }
            binding.targetText.setText(transAll)

        }
        readLanguage()
        binding.sourceCopy.setOnClickListener(this)
        binding.targetCopy.setOnClickListener(this)
        binding.sourceEdit.setOnClickListener() {
            binding.contrastEdit.setImageResource(R.drawable.source_edit_selector)
        }
        binding.sourceEdit.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // The text is checked only while the field is focused, so an empty source disables
            // translating and typing enables it again.
            override fun afterTextChanged(s: Editable?) {
                if (binding.sourceEdit.hasFocus()) {
                    binding.contrastEdit.isEnabled = !(s == null || s.isEmpty())
                }
            }

        })
        // While the source is focused the button translates it; otherwise it starts editing.
        binding.sourceEdit.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                binding.contrastEdit.setImageResource(R.drawable.source_edit_selector)
                binding.contrastEdit.setOnClickListener {
                    if (!TextUtils.isEmpty(binding.sourceEdit.text)) {
                        // A split limit of 0 means no limit, and Kotlin keeps empty pieces, so
                        // "a\n\nb" gives ["a", "", "b"].
                        val pieces: java.util.ArrayList<String> =
                            java.util.ArrayList(Regex("\\n")
                                .split(binding.sourceEdit.text ?: return@setOnClickListener, 0))

                        startTranslate(pieces)
                        // Tracking happens after the translation has started and is skipped when
                        // the fragment is detached.
                        Analytics.trackEvent(context ?: return@setOnClickListener, "PT_edit_translate")
                    }
                }
            } else {
                // When the field is unfocused, a click focuses it through showSoftKeyboard, and
                // the focus listener then installs the translate handler.
                binding.contrastEdit.setOnClickListener() {
                    showSoftKeyboard()
                    Analytics.trackEvent(context ?: return@setOnClickListener, "PT_edit_edit")
                }
            }
        }
        binding.toolbar.setNavigationOnClickListener {
            // The keyboard is hidden before navigating so it does not stay open over the previous
            // screen.
            hideSoftKeyboard()
            findNavController().navigateUp()
        }
    }

    override fun onResume() {
        super.onResume()
        // Every resume starts in editing mode with the source focused and the keyboard requested.
        showSoftKeyboard()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.source_copy -> {
                // A null source text returns from onClick, which skips both the toast and the
                // tracking.
                v.context.copyToClipboard("Contrast", binding.sourceEdit.text ?: return)
                Toast.makeText(v.context, R.string.copied_toast_contrast, Toast.LENGTH_SHORT).show()
                Analytics.trackEvent(context ?: return, "PT_edit_copy")

            }
            R.id.target_copy ->  {
                // This mirrors the source branch but copies the translated text.
                v.context.copyToClipboard("Contrast", binding.targetText.text ?: return)
                Toast.makeText(v.context, R.string.copied_toast_contrast, Toast.LENGTH_SHORT).show()
                Analytics.trackEvent(context ?: return, "PT_edit_copy")
            }
            else -> {}
        }
    }
}
