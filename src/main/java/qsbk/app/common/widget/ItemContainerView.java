/*
 * Single item view built on BaseItemContainerView that binds a topic icon and text in initView and
 * lets callers set a default tip, which setState shows with a fixed icon and the unselected text
 * color.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import qsbk.app.R;

/**
 * 性质和BaseItemContainerView一样，只不过此处是单一情况下使用，BaseItemContainerView更多的是用于列表式的点击
 */
public class ItemContainerView extends BaseItemContainerView {

    public ItemContainerView(Context context) {
        this(context,null);
    }

    public ItemContainerView(Context context,AttributeSet attrs){
        this(context, attrs, 0);
    }

    public ItemContainerView(Context context,AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
    }

    private ImageView imageViewTopic;
    private TextView tvTopic;
    private String defalutStr="";

    @Override
    protected void initView() {
        imageViewTopic=findViewById(R.id.topic_icon_id);
        tvTopic=findViewById(R.id.topic_content_id);
    }

    public void setTextColor(int color){
        // The argument is a color resource id resolved through resources, not a color value.
        tvTopic.setTextColor(getResources().getColor(color));
    }


    /**
     * 注意：只能设置大小，不能设置margin
     */
    public void resizeLeftIcon(int w,int h){
        // Nothing changes if the icon or its layout params are absent.
        if(imageViewTopic!=null){
            ViewGroup.LayoutParams lp=imageViewTopic.getLayoutParams();
            if(lp!=null){
                lp.width=w;
                lp.height=h;
                imageViewTopic.setLayoutParams(lp);
            }
        }
    }





    /**
     * Stores the text and applies it at once; setState uses both views without null checks, so it
     * must run after initView has found them.
     */
    public void setDefaultTips(String content){
        this.defalutStr=content;
        setState();
    }

    public void setState(){
        imageViewTopic.setBackground(getResources().getDrawable(R.drawable.ic_black_house_my_punish));
        tvTopic.setText(defalutStr);
        tvTopic.setTextColor(getUnSelectColor());
    }



}
