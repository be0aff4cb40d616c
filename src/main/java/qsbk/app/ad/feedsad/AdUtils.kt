/*
 * Builds a string map of app, device, network, user and optional location fields. getPostParams
 * reads these values from app-wide helpers on every call. The browser user-agent is fetched once
 * through getUA and kept in a cached field for later calls.
 */
package qsbk.app.ad.feedsad

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.text.TextUtils
import android.webkit.WebSettings
import android.webkit.WebView

import com.cytatro.statsdk.common.DeviceId

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import qsbk.app.Constants
import qsbk.app.QsbkApp
import qsbk.app.business.nearby.api.LocationHelper
import qsbk.app.core.utils.NetworkUtils
import qsbk.app.utils.DeviceUtils
import qsbk.app.utils.SchedulerUtils
import qsbk.app.utils.Util

object AdUtils {
    /**
     * Cached user-agent; null until getUA first fills it, then reused by later calls.
     */
    private var UA: String? = null

    fun getPostParams(needAddLocation: Boolean = false): Map<String, String> {
        val params = HashMap<String, String>()
        params["app_name"] = "qsbk.app"
        params["platform"] = 1.toString()
        params["app_ver"] = Constants.localVersionName
        params["os_ver"] = "" + Build.VERSION.RELEASE
        params["brand"] = Build.BRAND
        params["model"] = Build.MODEL
        params["orientation"] = "1"
        val networkUtils = NetworkUtils.getInstance()
        var network = "1"
        // 判断网络类别
        val networkType = networkUtils.networkType
        // Maps the helper's network type code to the value sent as network_type. For example, type
        // 1 gives "3" and type 3 gives "4", while -1 or any unlisted code gives "1".
        network = when (networkType) {
            -1 -> "1"
            1 -> "3"
            2 -> "2"
            3 -> "4"
            else -> "1"
        }
        params["network_type"] = network
        // uuid and imei both carry the same Android id value.
        params["uuid"] = DeviceUtils.getAndroidId()
        params["imei"] = DeviceUtils.getAndroidId()
        params["adid"] = DeviceId.getAndroidId(QsbkApp.getInstance())
        params["md5_imei"] = Util.getMd5Imei(QsbkApp.getInstance()).toLowerCase()

        // mac is added only when a WifiManager and its connection info are both available.
        val wifiMgr = QsbkApp.mContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        if (wifiMgr != null) {
            val wifiInfo = wifiMgr.connectionInfo
            if (wifiInfo != null) {
                val mac = NetworkUtils.getInstance().getLocalMacAddressFromWifiInfo()
                params["mac"] = mac
            }
        }

        val userAgent = getUA()
        if (!TextUtils.isEmpty(userAgent)) {
            var ua: String
            // If UTF-8 is reported unsupported, the one-argument encode is used instead, which
            // depends on the platform default charset.
            try {
                ua = URLEncoder.encode(userAgent, "utf-8");
            } catch (e: UnsupportedEncodingException) {
                ua = URLEncoder.encode(userAgent)
                e.printStackTrace();
            }

            params["user_agent"] = ua
        }

        if (QsbkApp.isUserLogin()) {
            // Any exception here stops filling user fields, but keys already put, such as qbid,
            // stay in the map. gender stays "u" unless the user is male or female.
            try {
                params["qbid"] = QsbkApp.getLoginUserInfo()!!.userId
                params["age"] = "" + QsbkApp.getLoginUserInfo()!!.age
                var gender = "u"
                if (QsbkApp.getLoginUserInfo()!!.isMale) {
                    gender = "m"
                } else if (QsbkApp.getLoginUserInfo()!!.isFemale) {
                    gender = "f"
                }
                params.put("gender", gender)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        if (needAddLocation) {
            params["lon"] = "" + LocationHelper.getLongitude()
            params["lat"] = "" + LocationHelper.getLatitude()
        }
        return params
    }

    /**
     * Returns the cached user-agent. If the main-thread WebView read throws, it falls back to
     * WebSettings.getDefaultUserAgent on API 17 and up.
     */
    private fun getUA(): String? {
        if (UA == null) {
            try {
                SchedulerUtils.runInMain(Runnable {
                    //一定需要在主线程初始化
                    val webView = WebView(QsbkApp.getInstance())
                    val webSettings = webView.settings
                    UA = webSettings.userAgentString
                    webView.destroy()
                })
            } catch (e: Exception) {
                e.printStackTrace()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    UA = WebSettings.getDefaultUserAgent(QsbkApp.getInstance())
                }
            }

        }
        // Stores a fixed user-agent string when no value was obtained, so this call returns a
        // non-empty value.
        if (TextUtils.isEmpty(UA)) {
            UA = "Mozilla/5.0 (Linux; Android 8.1; Pixel 2 Build/OPD3.170816.012) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/75.0.3770.142 Mobile Safari/537.36"
        }

        return UA
    }
}
