/*
 * Applies a live-room decoration to the room's views and plays queued comment-effect particle
 * animations. loadDecorData looks up the views once, builds image URLs from a configured template,
 * loads the background, avatar-cover and user-info background images, and recolors the name,
 * online-count and follow-button views. filterMessage puts effect image URLs into a FIFO queue,
 * and loadEffect, getBitmap and startAnimation then work through it one URL at a time, with
 * mLoadingEffect marking that this chain is busy. stopAnimation, adjustAnimation and
 * detachActivity let the host stop, re-anchor or cancel the chain.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.concurrent.LinkedBlockingDeque;

import qsbk.app.core.model.LiveDecoration;
import qsbk.app.core.provider.ImageProvider;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.animation.leonids.ParticleSystem;
import qsbk.app.live.model.LiveCommentEffectMessage;
import qsbk.app.live.model.LiveMessage;

/**
 * 直播装扮Presenter
 */
public class DecorPresenter extends LivePresenter {

    private SimpleDraweeView iv_decor_bg;
    private View ll_live_user_info;
    private SimpleDraweeView iv_user_info_bg;
    private SimpleDraweeView iv_avatar_cover;
    private TextView tv_name;
    private TextView tv_online_user_count;
    private TextView btn_follow_anchor;

    //loadDecorData
    private String template;
    /**
     * Kept so that layoutUserInfoBg can read the URL later, when its posted runnable runs after
     * layout.
     */
    private String userInfoBgUrl;

    //粒子动画
    private ParticleSystem mParticleSystem;
    /**
     * Effect URLs are added at the tail by filterMessage and taken from the head by loadEffect, so
     * effects play in arrival order.
     */
    private LinkedBlockingDeque<String> mEffectUrls = new LinkedBlockingDeque<>();
    /**
     * Stays true from the start of a fetch, through the 5000 ms emission and the 1000 ms pause
     * after it, until loadEffect finds the queue empty; while it is true, filterMessage only
     * enqueues.
     */
    private boolean mLoadingEffect = false;
    private View mEmitterView;

    public DecorPresenter(Activity activity) {
        super(activity);
        mEmitterView = findViewById(R.id.live_comment_effect);
    }

    /**
     * 获取直播装扮信息后的处理
     */
    public void loadDecorData(LiveDecoration decor) {
        if (decor != null) {
            initView();
            //模板用配置模板信息来拼接出完整url
            if (ConfigInfoUtil.instance().getTemplate() != null) {//配置的模板
                // If the config has no template map, template keeps the value from the previous
                // call, which is null on the first call.
                template = ConfigInfoUtil.instance().getTemplate().get(decor.t);
            }

            userInfoBgUrl = decor.a_bg;//单独处理，因为需要根据layout的大小来获取尺寸

            //背景
            loadImage(iv_decor_bg, decor.b_bg);

            // The avatar cover is loaded only while the avatar view itself is visible.
            if (findViewById(R.id.iv_avatar).getVisibility() == View.VISIBLE) {
                //头像
                loadImage(iv_avatar_cover, decor.a_fg);
            }

            layoutUserInfoBg();

            //昵称颜色
            setTextColor(tv_name, decor.nc);

            //在线人数颜色
            setTextColor(tv_online_user_count, decor.ucc);

            //关注
            setTextColor(btn_follow_anchor, decor.ftc);
            // Color.parseColor throws on a null or malformed fbc, so the button then keeps its
            // current background; "#FF0000", for example, gives a red rounded rectangle with a 12
            // dp corner radius.
            try {
                //着色半径
                GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(WindowUtils.dp2Px(12));
                drawable.setShape(GradientDrawable.RECTANGLE);
                //着色颜色
                drawable.setColor(Color.parseColor(decor.fbc));
                btn_follow_anchor.setBackgroundDrawable(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        // iv_decor_bg stays null until the first call, so the lookups and the transparent
        // background on adjust_contain happen only once per presenter.
        if (iv_decor_bg == null) {
            iv_decor_bg = $(R.id.iv_decor_bg);
            ll_live_user_info = $(R.id.ll_live_user_info);
            iv_user_info_bg = $(R.id.iv_user_info_bg);

            iv_avatar_cover = $(R.id.iv_avatar_cover);
            tv_name = $(R.id.tv_name);
            tv_online_user_count = $(R.id.tv_online_user_count);
            btn_follow_anchor = $(R.id.btn_follow_anchor);
            $(R.id.adjust_contain).setBackgroundResource(R.color.transparent);
        }
    }


    private void loadImage(SimpleDraweeView target, String url) {
        if (!TextUtils.isEmpty(url)) {
            String imageUrl = url;
            // Each "$" in the template is replaced by the raw URL, so the template "A$B" with the
            // URL "u" yields "AuB"; with no template the URL is used unchanged.
            if (!TextUtils.isEmpty(template)) {//不为空时用模板拼接，模板中的$符替换成url
                imageUrl = template.replace("$", url);
            }

            // An empty URL returns before this point and leaves the view's visibility and image
            // unchanged; otherwise a fresh FIT_XY hierarchy stretches the image to fill the view's
            // bounds.
            target.setVisibility(View.VISIBLE);
            target.setHierarchy(new GenericDraweeHierarchyBuilder(mActivity.getResources())
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                    .build());
            target.setImageURI(Uri.parse(imageUrl));
        }
    }

    private void setTextColor(TextView target, String color) {
        try {
            // A null or unparsable color string throws here; the exception is logged and the text
            // keeps its old color.
            target.setTextColor(Color.parseColor(color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void layoutUserInfoBg() {
        // The runnable is posted so that it runs after the container has been measured; width and
        // height read before layout would be 0.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(userInfoBgUrl)) {
                    ViewGroup.LayoutParams layoutParams = iv_user_info_bg.getLayoutParams();
                    //等待背景view计算完毕，获取实际宽高
                    layoutParams.width = ll_live_user_info.getWidth();
                    layoutParams.height = ll_live_user_info.getHeight();
                    iv_user_info_bg.setLayoutParams(layoutParams);
                    loadImage(iv_user_info_bg, userInfoBgUrl);
                    // The container's own background is made transparent so that the sized image
                    // behind it shows.
                    ll_live_user_info.setBackgroundResource(R.color.transparent);
                }
            }
        });
    }

    public void setVisibility(int visibility) {
        // Does nothing before loadDecorData has run, because the view is looked up only there.
        if (iv_decor_bg != null) {
            iv_decor_bg.setVisibility(visibility);
        }
    }

    @Override
    public boolean filterMessage(LiveMessage liveMessage) {
        switch (liveMessage.getMessageType()) {
            case 215: // 评论特效消息
                String effect = ((LiveCommentEffectMessage) liveMessage).getEffectUrl();
                if (!TextUtils.isEmpty(effect)) {
                    mEffectUrls.add(effect);
                    // If a chain is already running, the URL just waits in the queue; the running
                    // chain reaches it through loadEffect.
                    if (!mLoadingEffect) {//当前没有在加载特效则开始加载
                        loadEffect();
                    }
                }
                // Every message of this type is consumed, even one with an empty effect URL.
                return true;
        }
        return false;
    }

    private void loadEffect() {
        mLoadingEffect = true;
        String effectUrl = mEffectUrls.poll();//队列为空时返回null
        if (!TextUtils.isEmpty(effectUrl)) {
            getBitmap(effectUrl, 1);
        } else {
            // With an empty queue, the flag drops so that the next incoming effect starts a new
            // chain.
            mLoadingEffect = false;
        }
    }

    /**
     * Called with retryCount 1, so a URL gets at most two fetch attempts before it is skipped.
     */
    private void getBitmap(final String bitmapUrl, final int retryCount) {
        AppUtils.getInstance().getImageProvider().getCacheBitmap(mActivity,
                bitmapUrl, new ImageProvider.BitmapCallback() {
                    @Override
                    public void call(Bitmap bitmap) {
                        // A null or recycled bitmap is skipped and the next queued effect is
                        // loaded.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            startAnimation(bitmap);
                        } else {
                            loadEffect();
                        }
                    }

                    @Override
                    public void fail() {
                        if (retryCount > 0) {
                            getBitmap(bitmapUrl, retryCount - 1);
                        } else {
                            //重试用完，继续加载队列中的下一个特效
                            loadEffect();
                        }
                    }
                });
    }

    private void startAnimation(final Bitmap bitmap) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Every effect builds a new particle system, which replaces the reference to the
                // previous one.
                mParticleSystem = new ParticleSystem(mActivity, 15, bitmap, 1500).
                        setAcceleration(0.0002f, 90).
                        setInitialRotationRange(0, 30).
                        setScaleRange(0.8f, 1f).
                        setSpeedModuleAndAngleRange(0f, 0.1f, 0, 180);
                mParticleSystem.setParentViewGroup(mActivity.mLargeGiftAnimLayout);
                mParticleSystem.emitWithGravity(mEmitterView, Gravity.BOTTOM, 8);
                // Emission stops after 5000 ms, and the next queued URL is loaded 1000 ms later,
                // so each effect takes about six seconds of the queue.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopAnimation(false);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadEffect();
                            }
                        }, 1000);
                    }
                }, 5000);//每次动画发射5000ms
            }
        });
    }

    /**
     * With clearQueue false, only emission stops and the chain continues; with true, pending URLs
     * are also dropped and the flag is reset, and a pending delayed loadEffect then finds the
     * queue empty.
     */
    public void stopAnimation(boolean clearQueue) {
        if (mParticleSystem != null) {
            mParticleSystem.stopEmitting();
        }
        if (clearQueue) {
            mEffectUrls.clear();
            mLoadingEffect = false;
        }
    }

    public void adjustAnimation() {
        // Re-anchors the emitter to the bottom of the effect view, but only while a chain is
        // running and a particle system exists.
        if (mLoadingEffect && mParticleSystem != null)
            mParticleSystem.configureEmiter(mEmitterView, Gravity.BOTTOM);
    }

    @Override
    public void detachActivity() {
        super.detachActivity();
        mEffectUrls.clear();
        if (mParticleSystem != null)
            mParticleSystem.cancel();
    }
}
