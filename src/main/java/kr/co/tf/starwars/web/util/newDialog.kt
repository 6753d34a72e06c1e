/*
 * Shows a titled message dialog with a confirm button and an optional cancel button. newInstance
 * puts the texts and the confirm-only flag into the arguments bundle and keeps the two callbacks
 * in fields. onCreateView reads the bundle back, hides any empty text, and wires each button to
 * run its callback and then dismiss. onStart widens the window, and onDestroyView drops the view
 * binding.
 */
package kr.co.tf.starwars.web.util

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import kr.co.tf.starwars.databinding.DialogNewBinding

class newDialog : DialogFragment() {

    private val TAG = "newDialog"

    /**
     * Runs on the matching button press just before dismiss; null means that button only closes
     * the dialog.
     */
    private var confirmAction: (() -> Unit)? = null
    private var cancelAction: (() -> Unit)? = null

    companion object {

        private const val DIALOG_TITLE = "title"
        private const val DIALOG_CONTENT = "content"
        private const val DIALOG_SUB_CONTENT = "sub_content"
        private const val ARG_CONFIRM_ONLY = "arg_confirm_only"

        fun newInstance(
            title: String,
            content: String,
            subContent: String? = null,
            confirmOnly: Boolean = false,
            confirmAction: (() -> Unit)? = null,
            cancelAction: (() -> Unit)? = null
        ): newDialog {
            return newDialog().apply {
                this.confirmAction = confirmAction
                this.cancelAction = cancelAction
                // onCreateView reads the texts and flag back from here, under the same keys.
                arguments = bundleOf(
                    DIALOG_TITLE to title,
                    DIALOG_CONTENT to content,
                    DIALOG_SUB_CONTENT to subContent,
                    ARG_CONFIRM_ONLY to confirmOnly
                )
            }
        }
    }

    private var _binding: DialogNewBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that span throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = DialogNewBinding.inflate(inflater, container, false)

        val title = arguments?.getString(DIALOG_TITLE)
        LogUtil.d(TAG, "title :: $title")
        // A null or empty title hides the whole title wrapper, so newInstance("", "msg") shows
        // only the content.
        binding.titleWrap.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.dialogTitle.text = title

        val content = arguments?.getString(DIALOG_CONTENT)
        LogUtil.d(TAG, "content :: $content")
        binding.content.visibility = if (content.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.content.text = content

        val subContent = arguments?.getString(DIALOG_SUB_CONTENT)
        LogUtil.d(TAG, "sub_content :: $subContent")
        binding.subContent.visibility = if (subContent.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.subContent.text = subContent

        // A missing key and null arguments both give false, so the cancel button shows by default.
        val confirmOnly = arguments?.getBoolean(ARG_CONFIRM_ONLY) ?: false
        binding.btnCancel.visibility = if (confirmOnly) View.GONE else View.VISIBLE
        // The gap goes with the cancel button, so the confirm button stands alone when confirmOnly
        // is set.
        binding.gap.visibility = if (confirmOnly) View.GONE else View.VISIBLE

        binding.btnConfirm.setOnClickListener {
            confirmAction?.invoke()
            dismiss()
        }
        binding.btnCancel.setOnClickListener {
            cancelAction?.invoke()
            dismiss()
        }

        return binding.root
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            val params = window.attributes
            // A screen 1080 pixels wide gives a dialog 972 pixels wide; it is set here, once the
            // dialog window exists.
            params.width = (resources.displayMetrics.widthPixels * 0.9).toInt()
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = params
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the binding so the fragment does not keep the destroyed view alive.
        _binding = null
    }
}
