/*
 * Screen that shows the result held by the activity-scoped ResultViewModel through a
 * ContrastAdapter and leads on to an edit screen. As the view model belongs to the activity, other
 * fragments of that activity see the same result.
 */
package com.cylerex.translate.ocr.result

import android.os.Bundle
import android.view.View
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.photo.translation.R
import databinding.ContrastSentenceBinding
import app.translate2.ContrastAdapter
import app.translate2.ResultViewModel
import app.util.Analytics

@Keep
class ContrastSentenceFragment : Fragment(R.layout.contrast_sentence_fragment),View.OnClickListener {


    private val model: ResultViewModel by activityViewModels()

    private lateinit var binding: ContrastSentenceBinding

    private var mAdapter : ContrastAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = ContrastSentenceBinding.bind(view)

        // Each new result builds a fresh adapter instead of updating the old one, and mAdapter
        // keeps the latest.
        model.completeResult.observe(viewLifecycleOwner){ result ->
            ContrastAdapter(result).also {
                mAdapter = it
                binding.contrast.adapter = it
            }
        }

        binding.toolbar.setNavigationOnClickListener {
            // When there is no back stack entry to pop, the whole activity closes.
            if(!findNavController().navigateUp()){
                activity?.finish()
            }
        }

        binding.menu.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.menu->{
                findNavController().navigate(R.id.action_contrastSentenceFragment_to_contrastEditFragment)
                // Navigation runs first; the event is skipped if the fragment no longer has a
                // context.
                val context = this.context?:return
                Analytics.trackEvent(context,"PT_contrast_edit")
            }
        }
    }

}
