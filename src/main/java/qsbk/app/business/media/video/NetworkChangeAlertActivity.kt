/*
 * Shown when video playback moves from Wi‑Fi to mobile data. A non-dismissable dialog asks whether
 * to keep playing. Both buttons can store a "don't ask again" preference, and each choice updates
 * VideoLoadConfig's autoplay flag before closing the activity. Continuing also clears the
 * just-switched-to-4G flag and resumes the interrupted player.
 */
package qsbk.app.business.media.video

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.CheckBox

import qsbk.app.R
import qsbk.app.activity.base.BaseActivity
import qsbk.app.utils.SharePreferenceUtils
import qsbk.app.utils.VideoLoadConfig

/**
 * wifi切换到4g时的提示框.
 */
class NetworkChangeAlertActivity : BaseActivity() {

    override fun init(savedInstanceState: Bundle?) {

        val mWarnInfoView = LayoutInflater.from(this).inflate(R.layout.layout_network_changed, null)

        // Cancelling is disabled, both on the dialog and for outside touches, and the back key is
        // ignored, so the user must press one of the buttons.
        AlertDialog.Builder(this)
                .setCancelable(false)
                .setPositiveButton("继续播放") { _, _ ->
                    if (mWarnInfoView.findViewById<CheckBox>(R.id.checkBox).isChecked) {
                        // A checked box stores close_alert_network_change as true; both buttons
                        // share this step.
                        SharePreferenceUtils.setSharePreferencesValue("close_alert_network_change", true)
                    }
                    VideoLoadConfig.needAutoPlay = true
                    //用户选择继续播放后，要把标志立即设为false.
                    VideoLoadConfig.isChangeTo4GRightNow = false
                    // Resuming happens only after the flags are updated, so the resumed player
                    // sees autoplay enabled and the 4G flag cleared.
                    AlertNetWorkChangedHelper.getInstance().resumeTheInterruptPlayer()
                    finish()
                }
                .setNegativeButton("暂停播放") { _, _ ->
                    if (mWarnInfoView.findViewById<CheckBox>(R.id.checkBox).isChecked) {
                        SharePreferenceUtils.setSharePreferencesValue("close_alert_network_change", true)
                    }
                    // Pausing only turns autoplay off; the 4G flag is left as it was.
                    VideoLoadConfig.needAutoPlay = false
                    finish()
                }
                .create()
                .apply {
                    setView(mWarnInfoView)
                    setCanceledOnTouchOutside(false)
                    // Any cancel still finishes the host activity so no empty activity is left
                    // behind.
                    setOnCancelListener { this@NetworkChangeAlertActivity.finish() }
                    show()
                }
    }

    @Override
    override fun getContentViewId(): Int = R.layout.activity_network_change_alert

    /**
     * 屏蔽返回键
     */
    override fun onBackPressed() {}

    companion object {

        /**
         * Can be called from any Context; a non-Activity context gets FLAG_ACTIVITY_NEW_TASK
         * because starting an activity from outside an Activity requires it.
         */
        fun launch(context: Context) {
            val intent = Intent(context, NetworkChangeAlertActivity::class.java)
            if (context !is Activity) {
                // 非Activity的context启动时需要新任务栈
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

    }
}
