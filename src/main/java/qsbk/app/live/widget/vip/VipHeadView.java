/*
 * Renders a round avatar with an overlay image and a sign badge that appear only in VIP mode. init
 * inflates layout_vip_head into this RelativeLayout and reads the sizes and border colors from XML
 * attributes once. Every image setter first calls setLayoutParams(isVip) to restyle the avatar and
 * then loads the image, so the look always follows the last flag passed.
 */
package qsbk.app.live.widget.vip;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;

public class VipHeadView extends RelativeLayout {
    private SimpleDraweeView ivAvatar;
    private ImageView ivHead;
    private ImageView ivSign;
    /**
     * Avatar and sign sizes in pixels, fixed at construction; a sign size of 0, the default, keeps
     * the sign hidden even in VIP mode.
     */
    private int mAvatarHeight;
    private int mAvatarWidth;
    private int mVSignWidth;
    private int mVSignHeight;
    /**
     * Border colors for VIP and regular mode; the resource colors are the defaults and XML
     * attributes override them.
     */
    private int vipBorderColor;
    private int borderColor;

    public VipHeadView(Context context) {
        this(context, null);
    }

    public VipHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VipHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void init(Context context, AttributeSet attrs) {
        // Resource colors are read first so the attribute lookups below can fall back to them.
        vipBorderColor = getContext().getResources().getColor(R.color.vip_head);
        borderColor = getContext().getResources().getColor(R.color.white);
        View root = LayoutInflater.from(context).inflate(R.layout.layout_vip_head, this, true);
        ivAvatar = root.findViewById(R.id.vip_avatar_view);
        ivHead = root.findViewById(R.id.vip_head_view);
        ivSign = root.findViewById(R.id.vip_v_sign_view);
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.VipHeadView, 0, 0);
        // getDimension yields pixels as a float, truncated to int; without the attribute the
        // avatar is 66dp on each side.
        mAvatarHeight = (int) ta.getDimension(R.styleable.VipHeadView_avatarHeight, WindowUtils.dp2Px(66));
        mAvatarWidth = (int) ta.getDimension(R.styleable.VipHeadView_avatarWidth, WindowUtils.dp2Px(66));
        mVSignWidth = (int) ta.getDimension(R.styleable.VipHeadView_vipSignWidth, 0);
        mVSignHeight = (int) ta.getDimension(R.styleable.VipHeadView_vipSignHeight, 0);
        vipBorderColor = ta.getColor(R.styleable.VipHeadView_vipBorderColor, vipBorderColor);
        borderColor = ta.getColor(R.styleable.VipHeadView_borderColor, borderColor);
        // The pooled TypedArray is returned here, so every read must come before this call.
        ta.recycle();
    }

    /**
     * Shorthand for non-VIP mode, which hides the overlay and sign and draws the border in
     * borderColor.
     */
    public void setImageURI(String uri) {
        setImageURI(uri, false);
    }


    public void setImageResource(int resId) {
        setImageResource(resId, false);
    }

    public void setImageURI(String uri, boolean isVip) {
        setLayoutParams(isVip);
        ivAvatar.setImageURI(uri);
    }

    public void setBlurImageURI(String uri, boolean isVip) {
        setLayoutParams(isVip);
        // Restyles the avatar as setImageURI does, but loads the image through the app's image
        // provider with blurring, passing the two numbers as given.
        AppUtils.getInstance().getImageProvider().loadBlurImage(ivAvatar, uri, 0x5, 0x14);
    }
    
    public void setImageResource(int resId, boolean isVip) {
        setLayoutParams(isVip);
        ivAvatar.setImageResource(resId);
    }


    public void setLayoutParams(boolean isVip) {
        // Existing rounding settings are reused so options set elsewhere survive; a plain circle
        // is the start only when none exist.
        RoundingParams roundingParams = ivAvatar.getHierarchy().getRoundingParams();
        if (roundingParams == null) {
            roundingParams = RoundingParams.asCircle();
        }
        if (isVip) {
            ivHead.setVisibility(VISIBLE);
            roundingParams.setBorderColor(vipBorderColor);
        } else {
            ivHead.setVisibility(GONE);
            roundingParams.setBorderColor(borderColor);
        }
        // Setting the params back on the hierarchy applies the new border color to the drawee.
        ivAvatar.getHierarchy().setRoundingParams(roundingParams);
        // The cast requires the avatar's parent to be a RelativeLayout; the size is reapplied on
        // every call.
        LayoutParams layoutParams = (LayoutParams) ivAvatar.getLayoutParams();
        layoutParams.height = mAvatarHeight;
        layoutParams.width = mAvatarWidth;
        ivAvatar.setLayoutParams(layoutParams);
        // The sign shows only when both its sizes are positive and isVip is true; for example a
        // width of 20 with a height of 0 hides it.
        if (mVSignWidth > 0 && mVSignHeight > 0 && isVip) {
            ivSign.setVisibility(VISIBLE);
            LayoutParams layoutSignParams = (LayoutParams) ivSign.getLayoutParams();
            layoutSignParams.height = mVSignHeight;
            layoutSignParams.width = mVSignWidth;
            ivSign.setLayoutParams(layoutSignParams);
        } else {
            ivSign.setVisibility(GONE);
        }
    }
}
