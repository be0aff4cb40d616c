/*
 * Describes one gift as Gson fills it, using short field names. The client adds its own selected
 * flag and a transient AnimatorSet. Predicates decode the style code s and the doodle flag gr.
 * canGroupSend combines selection, bundle permission, count limit and animation resources to
 * decide whether the gift may be sent as a group.
 */
package qsbk.app.core.model;

import android.animation.AnimatorSet;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GiftData implements Serializable {
    // 客户端记录的是否选中
    public boolean selected;

    public long gd;// 礼物id
    public long e;// 礼物经验值
    public String gn;// 礼物名称
    public String ig;// 礼物图标
    public long pr;// 礼物价格

    /**
     * 服务端提供的展示及购买数量
     */
    public long c;

    // 展示动画名称 gift_name_{giftId}
    public String an;
    //展示风格动效
    public FrameAnimationData[] gb;
    public FrameAnimationData[] ga;//单帧gif,svga
    public FrameAnimationData[] gc;

    public int gr;//是否为涂鸦0-统一样式ie  1-涂鸦('涂鸦icon'提示)'
    public FrameAnimationData gv;//合并动画资源
    public int pgd;//群组序号

    public String rurl;//webview 礼物展示页面
    public int s;//礼物的风格样式:0-普通礼物 1-红包  2-免费 6-弹窗页面(透明) 7-弹窗页面(非透明) 10-盲盒
    public long classify_id;//礼物的归类 礼物界面标签

    public int l;//礼物数量的限制 0,-1点不限，1-可以发数量为1的礼物，其他异常
    public boolean cb;//这个字段用来判定该礼物能不能放bundle

    public String toast;//类tip数据
    /**
     * Read from the key "desc", or from the alternate key "de".
     */
    @SerializedName(alternate = "de", value = "desc")
    public String desc;//描述
    public String tb; // 所属的标签
    public long pp;//点亮用的点数

    /**
     * svga gift url
     */
    public String svga;

    /**
     * Transient, so Java serialization skips it, and Gson skips it by default; it holds only
     * runtime animation state.
     */
    public transient AnimatorSet mAnimator;

    public long getId() {
        return gd;
    }

    public String getName() {
        return gn;
    }

    public long getPrice() {
        return pr;
    }

    public long getExpr() {
        return e;
    }

    public String getWebUrl() {
        return rurl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GiftData giftData = (GiftData) o;
        // Equality depends only on the gift id gd, ignoring selected and every other field.
        return gd == giftData.gd;
    }

    /**
     * s holds a single value, so at most one of the style predicates that test s is true at a
     * time.
     */
    public boolean isNormalGift() {
        return s == 0;
    }

    public boolean isRedEnvelope() {
        return s == 1;
    }

    public boolean isFreeGift() {
        return s == 2;
    }

    public boolean isWebTransparent() {
        return s == 6;
    }

    public boolean isWebNormal() {
        return s == 7;
    }

    public boolean isDoodleGift() {
        return gr == 1;
    }

    public boolean isMagicBox() {
        return s == 10;
    }

    /**
     * All conditions must hold. For example, selected=true, cb=true, l=-1, ga=null and a gv whose
     * r is empty gives true, while changing l to 1 or giving ga any array gives false.
     */
    public boolean canGroupSend() {
        return selected && cb && (l == 0 || l == -1) && ga == null
                && (gv == null || TextUtils.isEmpty(gv.r));
    }
}
