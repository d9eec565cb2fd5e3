/*
 * Shows a full-screen guide overlay that fades in, then closes on a tap, on the close button, or
 * by itself after five seconds. The companion's start functions build the launching Intent, and
 * initView reads the same extras back to choose between the default layout and a text layout.
 * onCreate must inflate the binding before initView runs, since every view access goes through it.
 * finish is overridden so each way of closing plays the same exit transition.
 */
package com.telsarix.v3esandroid.systemguide

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import androidx.appcompat.app.AppCompatActivity
import com.telsarix.v3esandroid.AppResources
import com.telsarix.v3esandroid.databinding.PermissionGuideBinding

class SystemGuideToggleActivity : AppCompatActivity() {
    private lateinit var binding: PermissionGuideBinding

    private fun initView() {
        // A missing type extra falls back to the default layout, which is what start() produces
        // because it puts no extras. Any other number matches neither branch and leaves the layout
        // as inflated.
        val guideType = intent.getIntExtra(EXTRA_GUIDE_TYPE, GUIDE_TYPE_DEFAULT)
        val text = intent.getStringExtra(EXTRA_GUIDE_TEXT)

        when (guideType) {
            GUIDE_TYPE_DEFAULT -> {
                binding.productNameText.visibility = View.VISIBLE
                binding.guidePermissionText.visibility = View.GONE
            }
            GUIDE_TYPE_TEXT -> {
                binding.productNameText.visibility = View.GONE
                binding.guideText.text = getString(AppResources.StringIds.guideTextTitle)
                binding.guidePermissionText.visibility = View.VISIBLE
                // text is null when the text extra was absent, and it is passed straight into the
                // format string.
                binding.guidePermissionText.text = getString(AppResources.StringIds.guidePermissionFormat, text)
                binding.toggleSwitch.visibility = View.GONE
            }
        }

        binding.rootContainer.animation = AlphaAnimation(0.0f, 1.0f).apply { duration = 300 }
        // All three close paths check isFinishing, so a tap that races the timeout does not call
        // finish a second time.
        binding.rootContainer.setOnClickListener { if (!isFinishing) finish() }
        // Close the guide automatically after a short delay
        binding.rootContainer.postDelayed({ if (!isFinishing) finish() }, DISMISS_DELAY_MS)
        binding.closeButton.setOnClickListener { if (!isFinishing) finish() }
    }
    override fun finish() {
        super.finish()
        overridePendingTransition(AppResources.AnimIds.guideOpen, AppResources.AnimIds.guideClose)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PermissionGuideBinding.inflate(layoutInflater)
        setContentView(binding.root)
        overridePendingTransition(AppResources.AnimIds.guideOpen, AppResources.AnimIds.guideOpen)
        // The portrait lock is skipped only on API level 26 (Build.VERSION_CODES.O); every other
        // level forces portrait.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        initView()
    }
    companion object Launcher {
        const val EXTRA_GUIDE_TYPE = "key_guide_type"
        const val EXTRA_GUIDE_TEXT = "key_guide_text"
        const val GUIDE_TYPE_DEFAULT = 1001
        const val GUIDE_TYPE_TEXT = 1002

        private const val DISMISS_DELAY_MS = 5000L

        fun start(context: Context) {
            val intent = Intent(context, SystemGuideToggleActivity::class.java)
            context.startActivity(intent)
        }

        fun startWithText(context: Context, txtGuide: String) {
            val intent = Intent(context, SystemGuideToggleActivity::class.java).apply {
                putExtra(EXTRA_GUIDE_TYPE, GUIDE_TYPE_TEXT)
                putExtra(EXTRA_GUIDE_TEXT, txtGuide)
            }
            context.startActivity(intent)
        }
    }
}
