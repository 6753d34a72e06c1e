/*
 * Shows a full-screen, transparent loading dialog in which two dots slide past each other in an
 * endless loop. The view is inflated through view binding in onCreateView and the animation starts
 * in onViewCreated. The window is made transparent and full-size in onStart. onDestroyView cancels
 * the animation and drops the binding.
 */
package kr.co.tf.starwars.web.util

import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.fragment.app.DialogFragment
import kr.co.tf.starwars.databinding.LayoutLoadingBinding

class LoadingDialog : DialogFragment() {

    private var _binding: LayoutLoadingBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that span throws
     * because _binding is null.
     */
    private val binding get() = _binding!!
    private var animatorSet: AnimatorSet? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = LayoutLoadingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startExchangeAnimation()
    }

    private fun startExchangeAnimation() {
        val dotA = binding.dotA
        val dotB = binding.dotB

        // Converts 20 dp to pixels; for example, a density of 2.75 gives 55 px. dotA moves right
        // by this amount while dotB moves left by the same amount, so the dots cross.
        val distance = 20 * resources.displayMetrics.density

        // dotA 애니메이션 설정
        dotA.translationZ = 5f
        val anim1X = ObjectAnimator.ofFloat(dotA, View.TRANSLATION_X, 0f, distance)
        anim1X.duration = 1000
        anim1X.repeatCount = ObjectAnimator.INFINITE
        anim1X.repeatMode = ObjectAnimator.REVERSE
        anim1X.interpolator = AccelerateDecelerateInterpolator()

        // dotB 애니메이션 설정
        dotB.translationZ = 2f
        dotB.scaleX = 1f
        dotB.scaleY = 1f

        val anim2X = ObjectAnimator.ofFloat(dotB, View.TRANSLATION_X, 0f, -distance)
        anim2X.duration = 1000
        anim2X.repeatCount = ObjectAnimator.INFINITE
        anim2X.repeatMode = ObjectAnimator.REVERSE
        anim2X.interpolator = AccelerateDecelerateInterpolator()

        anim2X.addListener(object : AnimatorListenerAdapter() {
            // Both animations last 1000 ms and reverse forever, so each repeat marks a turn. dotB
            // starts below dotA (z 2 against 5) on the first pass and rises above it (z 10) on the
            // way back, so the dots take turns being in front as they cross.
            var isMovingLeft = true

            override fun onAnimationRepeat(animation: android.animation.Animator) {
                isMovingLeft = !isMovingLeft
                if (isMovingLeft) {
                    dotB.translationZ = 2f
                } else {
                    dotB.translationZ = 10f
                }
            }
        })

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(anim1X, anim2X)
        animatorSet.start()
        // Kept so onDestroyView can cancel it; otherwise the infinite animators would keep running
        // on detached views.
        this.animatorSet = animatorSet
    }

    /** 투명 배경을 위해 onStart 내부에서 설정 */
    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        animatorSet?.cancel()
        animatorSet = null
        _binding = null
    }
}
