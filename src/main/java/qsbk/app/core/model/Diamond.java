/*
 * Describes one purchasable product, with price, quantity, reward and display fields. getAmount
 * adds the price to the parsed reward and multiplies by 10; for example, pr 6.0 and mv "4" give
 * (6+4)*10 = 100, and the long cast drops any fraction.
 */
package qsbk.app.core.model;

import android.text.TextUtils;

public class Diamond {
    public long pd; // 产品id
    public float pr; // 人民币价格
    public long cn; // 数量
    public String mv; // 奖励绿钻数量
    public String le; // 面板左上角时的文字标注。如热销等
    public String[] so; // 限时优惠:到期时间
    public String sod; // 限时优惠:描述
    public String cd; // 商品代码
    public String pu; // 后端购买绿钻的链接
    public long ce; // 购买绿钻获得的代币
    public int fc; // 是否首冲
    public String ct; // 内容返回样式类型

    public long getId() {
        return pd;
    }

    public float getPrice() {
        return pr;
    }

    public String getReward() {
        return mv;
    }

    /**
     * Parses the reward text mv as a float. Null, empty or unparseable text gives 0; a parse error
     * is only printed, not thrown.
     */
    public float getRewardFloat() {
        float r = 0;
        if (!TextUtils.isEmpty(mv)) {
            try {
                r = Float.parseFloat(mv);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return r;
    }

    /**
     * 获取当前可使用的绿钻数量
     *
     * @return 绿钻数量
     */
    public long getAmount() {
        // 充值可用数量由价格和奖励组成
        return (long) ((pr + getRewardFloat()) * 10);
    }
}
