/*
 * Shows a privacy consent screen and decides, from a stored preference and a server check, whether
 * that screen must appear. The companion's fetchPrivacyStatus compares the value stored under
 * AGREE_PRIVACY with the current user id, or "0" when logged out, and then either launches the
 * screen or asks the server, saving the id once the server reports consent. On the screen,
 * agreeing either stores "0" locally or posts to the same endpoint, while refusing twice
 * terminates the app. Back presses are ignored, so the user has to choose.
 */
package qsbk.app.me.settings.about

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import org.json.JSONObject

import qsbk.app.Constants
import qsbk.app.QsbkApp
import qsbk.app.R
import qsbk.app.activity.base.ActivityLifecycleController
import qsbk.app.activity.base.BaseActivity
import qsbk.app.activity.base.BaseWebviewActivity
import qsbk.app.common.http.HttpCallBack
import qsbk.app.common.http.HttpTask
import qsbk.app.common.widget.NoUnderlineClickableSpan
import qsbk.app.core.AsyncTask
import qsbk.app.utils.SharePreferenceUtils
import qsbk.app.utils.ToastAndDialog

class PrivacyAgreementActivity : BaseActivity() {

    companion object {
        /**
         * Preference key whose value is "0" after a logged-out agreement, or the user id the
         * server confirmed consent for.
         */
        const val AGREE_PRIVACY = "_agree_privacy"

        fun launch(context: Context) {
            val intent = Intent()
            intent.setClass(context, PrivacyAgreementActivity::class.java)
            // A non-Activity context has no task to start into, so the new-task flag is required.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            if (context is Activity) {
                // Activity callers start it for a result with request code 1, which is answered by
                // setResult(RESULT_OK) on agreement.
                context.startActivityForResult(intent, 1)
            } else {
                context.startActivity(intent)
            }
        }

        /**
         * Returns false only when logged out with nothing stored. Any logged-in user counts as
         * shown, whatever the stored value is.
         */
        fun hasShowedLocal(context: Context): Boolean {
            val urlPrivacy = SharePreferenceUtils.getSharePreferencesValue(AGREE_PRIVACY)
            // If the user is logged in but getLoginUserInfo() yields null, loginUid is null rather
            // than "0", so the logged-in path is taken.
            val loginUid = if (QsbkApp.isUserLogin()) QsbkApp.getLoginUserInfo()?.userId else "0"
            if (loginUid == "0") {
                return !urlPrivacy.isNullOrEmpty()
            }
            return true
        }

        fun fetchPrivacyStatus(context: Context) {
            val urlPrivacy = SharePreferenceUtils.getSharePreferencesValue(AGREE_PRIVACY)
            val loginUid = if (QsbkApp.isUserLogin()) QsbkApp.getLoginUserInfo()?.userId else "0"

            // A logged-out user with no stored value gets the screen directly, without a network
            // call.
            if (loginUid == "0") {
                if (urlPrivacy.isNullOrEmpty()) {
                    PrivacyAgreementActivity.launch(context)
                    return
                }
            }

            // For example, with "0" stored and user "123" logged in, the values differ and the
            // server is asked. With "123" stored for user "123", or "0" stored while logged out,
            // nothing happens.
            if (!TextUtils.equals(urlPrivacy, loginUid)) {
                val task = HttpTask(Constants.AGREE_PRIVACY, object : HttpCallBack {
                    override fun onSuccess(flag: String?, jsonObject: JSONObject?) {
                        // A null response throws instead of being treated as not agreed. Failures
                        // are ignored, so nothing is stored and the check runs again on the next
                        // call.
                        val check = jsonObject?.optBoolean("check") ?: throw NullPointerException()
                        if (check) {
                            // Storing the id makes the equality check above skip the request for
                            // this user from now on.
                            SharePreferenceUtils.setSharePreferencesValue(AGREE_PRIVACY, loginUid)
                        } else {
                            PrivacyAgreementActivity.launch(context)
                        }
                    }

                    override fun onFailure(flag: String?, errMsg: String?) {
                    }
                })
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
        }
    }

    private lateinit var mPrivacyContentView: TextView
    private lateinit var mPrivacyContentView2: TextView

    /**
     * Set by secondShowAgreeContent; it decides whether the refuse button re-prompts or exits.
     */
    private var isSecondSure: Boolean = false

    override fun getContentViewId(): Int {
        return R.layout.activity_privacy_agree
    }

    override fun init(savedInstanceState: Bundle?) {
        mPrivacyContentView = findViewById(R.id.privacy_content)
        mPrivacyContentView2 = findViewById(R.id.privacy_content2)
        // The shorter second text stays hidden until the first refusal.
        mPrivacyContentView2.visibility = View.GONE

        // A transparent highlight keeps tapped link spans from painting a background.
        mPrivacyContentView.highlightColor = Color.TRANSPARENT
        // These lateinit views are declared below but must be assigned here, before the click
        // listeners can use them.
        mOkView = findViewById(R.id.agree)
        mNoView = findViewById(R.id.no)
        mProgressView = findViewById(R.id.progress)

        initAgreeConent()

        mOkView.setOnClickListener {
            val urlPrivacy = SharePreferenceUtils.getSharePreferencesValue(AGREE_PRIVACY)
            // An empty value means no agreement was ever recorded, so "0" is stored locally and no
            // request is made. A stored value leads to the server post instead.
            if (urlPrivacy.isNullOrEmpty()) {
                SharePreferenceUtils.setSharePreferencesValue(AGREE_PRIVACY, "0")
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                // Both buttons stay disabled while the request is pending to block repeat taps;
                // onFailure re-enables them.
                mOkView.isEnabled = false
                mNoView.isEnabled = false
                mProgressView.visibility = View.VISIBLE

                val homeTask = HttpTask(Constants.AGREE_PRIVACY, object : HttpCallBack {

                    override fun onSuccess(flag: String?, jsonObject: JSONObject?) {
                        // The response body is not inspected, and the preference is not updated
                        // here.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun onFailure(flag: String?, errMsg: String?) {
                        mProgressView.visibility = View.GONE
                        mOkView.isEnabled = true
                        mNoView.isEnabled = true
                        ToastAndDialog.makeNegativeToast(this@PrivacyAgreementActivity, errMsg).show()
                    }

                })
                homeTask.setStringParams("")
                homeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
        }

        // First refusal shows a second prompt; refusing again exits the app
        mNoView.setOnClickListener {
            if (!isSecondSure) {
                secondShowAgreeContent()
            } else {
                ActivityLifecycleController.terminateApp()
            }
        }
    }

    private lateinit var mOkView: View
    private lateinit var mNoView: TextView
    private lateinit var mProgressView: View

    /**
     * Both spans cover the same range. For example, if sb has length 40, appending "《用户协议》" (6
     * chars) colors and links 40..46. A tap opens BaseWebviewActivity with the title and url as
     * extras.
     */
    private fun appendSpan(sb: SpannableStringBuilder, text: String, title: String, url: String) {
        val start = sb.length
        sb.append(text)
        val end = sb.length
        sb.setSpan(ForegroundColorSpan(Color.parseColor("#15A0FF")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        sb.setSpan(object : NoUnderlineClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@PrivacyAgreementActivity, BaseWebviewActivity::class.java)
                intent.putExtra("customer_title", title)
                intent.putExtra("customer_url", url)
                startActivity(intent)
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Builds the first prompt, linking each document twice: once in the opening sentence and once
     * before the closing request.
     */
    private fun initAgreeConent() {
        val span = SpannableStringBuilder()
        span.append("亲爱的糗事百科用户，我们非常尊重和重视您的个人信息保护，特别提醒您阅读并充分理解")
        appendSpan(span, "《用户协议》", "用户协议", Constants.AGREEMENT)
        span.append("和")
        appendSpan(span, "《隐私政策》", "隐私政策", Constants.PRIVACY)
        span.append("（以下简称\"本指引\"），并确认我们对您个人信息的处理方式。如您继续使用我们提供的服务，请您同意本指引。" +
                "隐私政策主要包括以下内容：\n" +
                "1.我们获取的信息范围\n" +
                "2.我们如何存储信息\n" +
                "3.我们使用用户信息\n" +
                "4.我们如何保护用户信息\n" +
                "5.用户管理个人信息的权利\n" +
                "6.未成年人信息保护\n" +
                "7.变更与终止\n" +
                "8.其他\n" +
                "如果您同意 ")
        appendSpan(span, "《用户协议》", "用户协议", Constants.AGREEMENT)
        span.append("和")
        appendSpan(span, "《隐私政策》", "隐私政策", Constants.PRIVACY)
        span.append("，请点击“同意”开始使用我们的服务，我们会尊重并竭力保护您的隐私及个人信息。")

        mPrivacyContentView.text = span
        // Without LinkMovementMethod, the ClickableSpans would not receive taps.
        mPrivacyContentView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun secondShowAgreeContent() {
        // The flag is set first, so the next refusal terminates the app.
        isSecondSure = true
        val span = SpannableStringBuilder()
        span.append("如您继续使用糗事百科App，请阅读并同意")
        appendSpan(span, "《用户协议》", "用户协议", Constants.AGREEMENT)
        span.append("和")
        appendSpan(span, "《隐私政策》", "隐私政策", Constants.PRIVACY)
        span.append("。\n如您不同意本指引，您可以点击\"不同意并退出\"后退出应用。")
        mPrivacyContentView2.text = span
        mPrivacyContentView2.movementMethod = LinkMovementMethod.getInstance()
        mNoView.text = "不同意并退出"

        mPrivacyContentView.visibility = View.GONE
        mPrivacyContentView2.visibility = View.VISIBLE
    }

    /**
     * This empty override swallows the back press so the screen cannot be dismissed without a
     * choice.
     */
    override fun onBackPressed() {

    }
}
