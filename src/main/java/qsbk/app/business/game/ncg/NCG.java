/*
 * Wraps the game-center SDK: init registers NCGCenterModule, openGameCenter opens the center's
 * base URL in NCGWebViewActivity, and getCode fetches a login code for the logged-in user. getCode
 * builds a signed query from the app id, a timestamp and the user id, and sends it on the thread
 * pool through HttpTask. It then parses the JSON "result" object into NCGResult and hands it to an
 * OnCodeGetListener. The sign is a SHA-1 over the secret followed by the parameter values in key
 * order.
 */
package qsbk.app.business.game.ncg;

import android.content.Context;
import android.net.Uri;

import com.netease.cg.center.sdk.NCGCenter;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.common.http.EncryptDecryptUtil;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.common.http.HttpTask;
import qsbk.app.core.AsyncTask;
import qsbk.app.model.game.ncg.NCGResult;
import qsbk.app.utils.json.GsonUtils;

public class NCG {
    public static void init(Context context) {
        NCGCenter.init(context, NCGCenterModule.class);
    }

    /**
     * Keys decide the order, but only the values are concatenated. For example, {userId=7,
     * appid=a} becomes secret + "a" + "7" before hashing.
     */
    public static String genSign(Map<String,String> params,String secret){
        TreeMap<String,String> parmap=genAllParams(params);
        StringBuilder finalstr=new StringBuilder();
        finalstr.append(secret);
        Set<Map.Entry<String,String>> set= parmap.entrySet();
        for(Map.Entry<String,String> entry : set){
            finalstr.append(entry.getValue());
        }
        try {
            return EncryptDecryptUtil.SHA1(finalstr.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return finalstr.toString();
    }

    /**
     * Copies every entry into a TreeMap so that genSign walks the keys in ascending String order,
     * whatever order the source map uses.
     */
    private static TreeMap<String,String> genAllParams(Map<String,String> parmas){
        TreeMap<String,String> map=new TreeMap<>();
        Set<String> keyset=parmas.keySet();
        for(String key:keyset){
            String value=parmas.get(key);
            map.put(key,value);
        }
        return map;
    }

    public static void getCode(final OnCodeGetListener listener) {
        Uri u = Uri.parse(Constants.API_NCG_GET_CODE);
        Map<String, String> params = new HashMap<String, String>();
        params.put("appid", "YOUR_NCG_APP_ID");
        params.put("timestamp", "" + System.currentTimeMillis());
        // Requires a logged-in user, because the login user info is dereferenced directly.
        params.put("userId", QsbkApp.getLoginUserInfo().userId);
        // The sign is computed before "sign" itself is put into the map, so the hash covers only
        // appid, timestamp and userId.
        params.put("sign", genSign(params, "YOUR_NCG_SIGN_SECRET"));
        Uri.Builder builder = u.buildUpon();
        Set<String> keys = params.keySet();
        if (keys != null && keys.size() > 0) {
            for (String k : keys) {
                builder.appendQueryParameter(k, params.get(k));
            }
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("appid", "YOUR_NCG_APP_ID");
        map.put("clientId", "YOUR_NCG_CLIENT_ID");
        map.put("userId", QsbkApp.getLoginUserInfo().userId);
        String url = builder.toString();
        new HttpTask(url, new HttpCallBack() {
            @Override
            public void onSuccess(String tag, JSONObject jo) {
                if (jo != null) {
                    JSONObject result = jo.optJSONObject("result");
                    if (result != null) {
                        // Only a non-null parsed result with a listener reaches onCodeGet.
                        // Otherwise the failure path runs, and it reports to the listener only
                        // when one exists.
                        NCGResult ncgRs = GsonUtils.fromJson(result.toString(), NCGResult.class);
                        if (listener != null && ncgRs != null) {
                            listener.onCodeGet(ncgRs);
                        } else {
                            onFailure("", " ");
                        }
                    }
                }
            }

            @Override
            public void onFailure(String tag, String error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface OnCodeGetListener {
        void onCodeGet(NCGResult ncgResult);

        void onError(String error);
    }


    public static void openGameCenter(Context context) {
        NCGWebViewActivity.start(context, ServerEnvs.getAppBaseUrl());
    }
}
