/*
 * Holds a wallet's cash and coin balances, withdrawal settings and top banner text, filled from a
 * JSON response by fromJson. isValid then reports whether the required amounts were set.
 */
package qsbk.app.model.me;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletBalance {


    public BigDecimal mMoneyBalance; // 余额，元
    public int mCoinBalance;  // 鹊币
    public BigDecimal mMinWithDraw; // 最低提现金额，元
    public String mAction;
    public String mTopDesc;
    public String mBtnDesc;
    public boolean mIsBinded;
    public int mTodayCoin;
    public int mTotalCoin;
    public String mAlipayAccount;

    /**
     * Returns false before fromJson runs or when the response lacks a withdraw object, because
     * mMinWithDraw then stays null.
     */
    public boolean isValid() {
        return mMoneyBalance != null && mCoinBalance >= 0 && mMinWithDraw != null;
    }

    public void fromJson(JSONObject rjson) throws JSONException {

        JSONObject top = rjson.optJSONObject("top");
        if (top != null) {
            mTopDesc = top.optString("desc");
            mAction = top.optString("action");
        }
        // money is required: a missing key throws JSONException, and a non-numeric string makes
        // BigDecimal throw NumberFormatException. The top fields set above keep their values.
        mMoneyBalance = new BigDecimal(rjson.getString("money"));
        mCoinBalance = rjson.optInt("coin");
        mTodayCoin = rjson.optInt("today_coin");
        mTotalCoin = rjson.optInt("total_coin");

        JSONObject withdraw = rjson.optJSONObject("withdraw");
        if (withdraw != null) {
            mMinWithDraw = new BigDecimal(withdraw.getString("min_money"));
            mBtnDesc = withdraw.optString("desc");
            mIsBinded = withdraw.optInt("binded") == 1;
            mAlipayAccount = withdraw.optString("ali_account");

        }
    }
}
