/*
 * Robolectric tests of the contrast screen, opened from a camera result with two recognized lines
 * and English to French as the pair. The setup captures, taps the torch box to start the contrast
 * activity, and waits until both rows are laid out. One test checks a row and the copying of its
 * pair; the other checks the edit screen, translation of edited lines, copying each side, and
 * empty input.
 */
package com.cylerex

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cylerex.example.Phone
import com.cylerex.translate.ocr.result.ContrastActivity
import com.photo.translation.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ContrastTest {
    private lateinit var contrast: ContrastActivity

    @Before
    fun openTheContrastOfAResult() {
        Phone.setUp()
        scene(picture("HELLO WORLD", "SEE YOU SOON"))
        val camera = openCamera { putExtra("camera_source_language", "en"); putExtra("camera_target_language", "fr") }
        camera.capture()
        tap(camera.view(R.id.torch_selector))
        contrast = follow(camera, ContrastActivity::class.java)
        // Rows exist only after the RecyclerView lays them out, so the setup polls for two
        // children.
        Phone.waitFor { contrast.findViewById<RecyclerView>(R.id.contrast)?.childCount == 2 }
    }

    /**
     * Text of the first clip item; the !! throws if nothing was copied.
     */
    private fun clip() = (Phone.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    @Test
    fun eachBlockIsARowWithItsTranslationAndCopiesThePair() {
        val row = contrast.findViewById<RecyclerView>(R.id.contrast).getChildAt(1)
        assertEquals("SEE YOU SOON", row.findViewById<TextView>(R.id.source).text.toString())
        assertEquals("[fr] SEE YOU SOON", row.findViewById<TextView>(R.id.target).text.toString())
        tap(row.findViewById(R.id.ic_copy))
        // A copied pair is the source and its translation joined by one space, followed by the
        // copied_toast_contrast toast.
        assertEquals("SEE YOU SOON [fr] SEE YOU SOON", clip())
        assertEquals(contrast.getString(R.string.copied_toast_contrast), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theEditScreenTranslatesEditedLinesAndCopiesBothSides() {
        tap(contrast.view(R.id.menu))
        Phone.waitFor { contrast.findViewById<View>(R.id.source_edit) != null }
        val source = contrast.findViewById<EditText>(R.id.source_edit)
        // The edit screen joins all blocks with newlines, on both the source and the target side.
        assertEquals("HELLO WORLD\nSEE YOU SOON", source.text.toString())
        assertEquals("[fr] HELLO WORLD\n[fr] SEE YOU SOON", contrast.text(R.id.target_text))

        source.requestFocus()
        source.setText("GOOD\nDAY")
        tap(contrast.view(R.id.contrast_edit))
        Phone.waitFor { contrast.view(R.id.loading_progress_bar).visibility == View.GONE }
        // After the edit, each line is translated on its own, with the [en] prefix.
        assertEquals("[en] GOOD\n[en] DAY", contrast.text(R.id.target_text))
        tap(contrast.view(R.id.source_copy))
        assertEquals("GOOD\nDAY", clip())
        tap(contrast.view(R.id.target_copy))
        assertEquals("[en] GOOD\n[en] DAY", clip())

        source.requestFocus()
        // A source of only a newline must give an empty translation.
        source.setText("\n")
        tap(contrast.view(R.id.contrast_edit))
        Phone.waitFor { contrast.view(R.id.loading_progress_bar).visibility == View.GONE }
        assertEquals("", contrast.text(R.id.target_text))

        source.requestFocus()
        source.setText("")
        // An empty source must disable the translate button.
        assertFalse(contrast.view(R.id.contrast_edit).isEnabled)
    }
}
