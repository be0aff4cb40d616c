/*
 * Tracks the logged-in user's daily sign-in state, caching the last sign-in time, the streak
 * length and the nick status in shared preferences under keys that end in the user id. isSigned
 * compares the cached time with the current day in GMT+8. checkSignState queries the server only
 * when no query is in flight and today is not yet signed. The response updates the user's nick
 * status, stores the cache only when the server reports a sign-in, and reports the result through
 * Callback.
 */
package qsbk.app.business.checkin;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.im.TimeUtils;
import qsbk.app.utils.SharePreferenceUtils;

public class CheckInManager {

    /**
     * Day boundaries fall at midnight GMT+8 whatever the device time zone is.
     */
    private static final TimeZone TIME_ZONE_BEJING = TimeZone.getTimeZone("GMT+8");

    /**
     * Key prefixes; the login user's id is appended so each account keeps its own cached values.
     */
    public static final String SIGN_TIME = "circle_sign_time_";
    public static final String SIGN_DAYS = "circle_sign_days_";
    public static final String NICK_STATUS = "nick_status_";

    /**
     * True while a status request is outstanding; onSuccess and onFailure both clear it.
     */
    private boolean mIsCheckSigning ;

    private static CheckInManager mCheckInManager;

    /**
     * Lazily creates the shared instance on the first call, locking only while none exists yet.
     */
    public static CheckInManager getInstance() {
        if(mCheckInManager == null) {
            synchronized (CheckInManager.class) {
                if(mCheckInManager == null) {
                    mCheckInManager = new CheckInManager();
                }
            }
        }

        return mCheckInManager;
    }

    /**
     * Signed means the cached sign-in time falls on the current calendar day in GMT+8; it is
     * always false when logged out.
     */
    public boolean isSigned() {
        if (QsbkApp.isUserLogin()) {
            long time = SharePreferenceUtils.getSharePreferencesLongValue(SIGN_TIME + QsbkApp.getLoginUserInfo().userId);
            Calendar cal = Calendar.getInstance(TIME_ZONE_BEJING);
            cal.setTimeInMillis(time);
            return TimeUtils.isSameDay(cal, Calendar.getInstance(TIME_ZONE_BEJING));
        } else {
            return false;
        }
    }

    /**
     * Streak length from the last response that reported a sign-in; 0 when logged out.
     */
    public int getSignDays() {
        if (QsbkApp.isUserLogin()) {
            return SharePreferenceUtils.getSharePreferencesIntValue(SIGN_DAYS + QsbkApp.getLoginUserInfo().userId);
        } else {
            return 0;
        }
    }

    /**
     * Skips the network, and calls no callback, when a request is running or today is already
     * signed.
     */
    public void checkSignState(Callback callback) {
        if(!mIsCheckSigning && !isSigned())
            requestCheckState(callback);
    }

    /**
     * Returns without calling the callback when logged out. Otherwise it always starts a request,
     * because it does not check mIsCheckSigning itself.
     */
    public void requestCheckState(final Callback callback) {
        if (!QsbkApp.isUserLogin()) {
            return;
        }
        mIsCheckSigning = true;
        String url = Constants.CIRCLE_SIGN_DAYS;
        new SimpleHttpTask(url, new SimpleCallBack() {

            @Override
            public void onSuccess(JSONObject json) {
                try {
                    // Cleared first so that the early return for a logged-out user still releases
                    // the guard.
                    mIsCheckSigning = false;
                    if (!QsbkApp.isUserLogin()) {
                        return;
                    }
                    // days and is_sign are required, and a missing one throws JSONException, which
                    // ends in unSign. nick_status falls back to 0.
                    int days = json.getInt("days");
                    boolean isSign = json.getBoolean("is_sign");
                    int nickStatus = json.optInt("nick_status");
                    QsbkApp.getLoginUserInfo().nickStatus = nickStatus;
                    // The nick status is saved on every successful response, signed or not.
                    QsbkApp.getInstance().setCurrentUserToLocal();
                    // An empty or unparsable today value falls back to the start of the current
                    // GMT+8 day.
                    long time = calcSignTime(json.optString("today"));
                    if (isSign) {
                        String userId = QsbkApp.getLoginUserInfo().userId;
                        // Only a signed response refreshes the cache; an unsigned one leaves the
                        // older values in place.
                        SharePreferenceUtils.setSharePreferencesValue(SIGN_TIME + userId, time);
                        SharePreferenceUtils.setSharePreferencesValue(SIGN_DAYS + userId, days);
                        SharePreferenceUtils.setSharePreferencesValue(NICK_STATUS + userId, nickStatus);
                        if (callback != null)
                            callback.onSign(days);
                    } else {
                        if (callback != null)
                            callback.unSign();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null)
                        callback.unSign();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // Clears the guard so a later checkSignState can try again.
                mIsCheckSigning = false;
                if (callback != null)
                    callback.unSign();
            }
        }).execute();
    }

    /**
     * Converts a yyyy-MM-dd string into the epoch millis of the start of that day in GMT+8.
     */
    public static long calcSignTime(String date) {
        if (!TextUtils.isEmpty(date)) {
            try {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                df.setTimeZone(TIME_ZONE_BEJING);
                Date d = df.parse(date);
                Calendar cal = Calendar.getInstance(TIME_ZONE_BEJING);
                cal.setTime(d);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                return cal.getTimeInMillis();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Fallback for empty or unparsable input: today in GMT+8 with hour, minute and second set
        // to zero, while the millisecond field keeps its current value.
        Calendar cal = Calendar.getInstance(TIME_ZONE_BEJING);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * onSign receives the server's day count; unSign covers an unsigned day, bad JSON and a failed
     * request.
     */
    public interface Callback {
        void onSign(int continuesAmount);
        void unSign();
    }
}
