/*
 * Shows a short guide message as an activity that fades in over 300 ms. It closes on a tap or
 * after five seconds, whichever comes first. Callers start it through start or startWithMessage.
 * The message extra is read in initView and replaced by a default string when absent. onCreate
 * inflates the binding before initView uses it. Because finish is overridden, every close, whether
 * from the tap, the timer or elsewhere, plays the exit transition.
 */
package com.telsarix.v3esandroid.systemguide

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.animation.AlphaAnimation
import androidx.appcompat.app.AppCompatActivity
import com.telsarix.v3esandroid.AppResources
import com.telsarix.v3esandroid.databinding.GuideItemBinding

class SystemGuideToastActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_MESSAGE = "key_extra_msg"

        const val REQUEST_CODE_FIRST = 1001
        const val REQUEST_CODE_SECOND = 1002

        private const val DISMISS_DELAY_MS = 5000L

        /**
         *  메시지 없이 실행
         */
        fun start(context: Context) {
            context.startActivity(
                Intent(context, SystemGuideToastActivity::class.java)
            )
        }

        /**
         * 메시지와 함께 실행
         */
        fun startWithMessage(
            context: Context,
            type: String
        ) {
            context.startActivity(
                Intent(context, SystemGuideToastActivity::class.java).apply {
                    // The string passed as type is shown verbatim as the guide text.
                    putExtra(EXTRA_MESSAGE, type)
                }
            )
        }
    }

    private lateinit var binding: GuideItemBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = GuideItemBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The enter animation is passed for both the incoming and the outgoing side of the opening
        // transition.
        overridePendingTransition(
            AppResources.AnimIds.transition_enter,
            AppResources.AnimIds.transition_enter
        )

        // API 26에서는 화면 방향을 고정하지 않음
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            // On every other API level the screen is locked to portrait.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        initView()
    }

    private fun initView() {
        val message = intent.getStringExtra(EXTRA_MESSAGE) ?: getString(AppResources.StringIds.system_guide_default_message)
        binding.guideText.setText(message)

        // 0.3s 동안 opacity 0 -> 1
        binding.rootContainer.animation =
            AlphaAnimation(0f, 1f).apply { duration = 300L }

        // 모든 Activity 클릭하면 바로 종료
        binding.rootContainer.setOnClickListener { if (!isFinishing) finish() }

        // 모든 Activity 5초동안 클릭 없을시 종료
        binding.rootContainer.postDelayed({ if (!isFinishing) finish() }, DISMISS_DELAY_MS)
    }

    override fun finish() {
        // The transition is set after super.finish so that it applies to this closing.
        super.finish()
        overridePendingTransition(
            AppResources.AnimIds.transition_enter,
            AppResources.AnimIds.transition_exit
        )
    }
}
