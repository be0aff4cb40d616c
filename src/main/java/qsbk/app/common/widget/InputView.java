/*
 * Compound input bar that inflates input_layout into itself and switches between a display-only
 * bar and the real editing area. At start only the display bar is visible. Tapping any of its five
 * items calls showRealEdit(true), which hides the bar and shows the EditText container and the
 * bottom operation container. Every visibility change is reported to VdsAgent right after it is
 * applied, and each click is reported before it is handled.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.qarticle.detail.slide.EmotionHelper;
import qsbk.app.utils.ToastUtil;

public class InputView extends FrameLayout implements View.OnClickListener{

    private View viewShowContainer;//仿输入栏
    private View viewRealContainer;//真实输入Edittext容器
    private View viewOperateContainer;//底部操作容器

    private View showEmoji,showEdit,showGif,showImage,showWord;//仿输入栏
    private EditText edittext;//真实输入Edittext
    private View submitBtn;//提交按钮
    private View exceedWord;//超字数按钮

    private View operateWord;//热词按钮
    private View operateImage;//图片按钮
    private View operateGif;//gif按钮




    public InputView(Context context) {
        this(context,null);
    }

    public InputView(Context context,AttributeSet attrs){this(context,attrs,0);}


    public InputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAll();
    }

    private void initAll(){
        // Inflating with this as the root attaches the layout's children to this FrameLayout, so
        // the findViewById calls below find them; each looked-up id must exist in the layout,
        // since every view is used without a null check.
        LayoutInflater.from(getContext()).inflate(R.layout.input_layout,this);

        viewShowContainer=this.findViewById(R.id.show_input_id);
        viewRealContainer=this.findViewById(R.id.addCmtLayout);
        viewOperateContainer=this.findViewById(R.id.bottom_operate_container_id);

        showEmoji=this.findViewById(R.id.show_input_iv_emoji_id);
        showEdit=this.findViewById(R.id.show_input_tv_id);
        showGif=this.findViewById(R.id.show_input_iv_gif_id);
        showImage=this.findViewById(R.id.show_input_iv_image_id);
        showWord=this.findViewById(R.id.show_input_iv_word_id);
        edittext=this.findViewById(R.id.addCmtEditText);
        submitBtn=this.findViewById(R.id.send);
        exceedWord=this.findViewById(R.id.exceed_words);

        operateWord=this.findViewById(R.id.operate_hot_word_id);
        operateImage=this.findViewById(R.id.operate_send_img);
        operateGif=this.findViewById(R.id.operate_gif_id);

        viewShowContainer.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(viewShowContainer, View.VISIBLE);
        viewOperateContainer.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(viewOperateContainer, View.GONE);
        viewRealContainer.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(viewRealContainer, View.GONE);

        // This view is the single listener for all ten clickable children, and onClick tells them
        // apart by id.
        showEmoji.setOnClickListener(this);
        showEdit.setOnClickListener(this);
        showGif.setOnClickListener(this);
        showImage.setOnClickListener(this);
        showWord.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        exceedWord.setOnClickListener(this);

        operateWord.setOnClickListener(this);
        operateImage.setOnClickListener(this);
        operateGif.setOnClickListener(this);

    }


    /**
     * The helper receives this whole view and sets up its emotion widget from it; helper must not
     * be null.
     */
    public void setEmojiHelper(EmotionHelper helper){
        helper.initEmotionWidget(this);
    }

    public void setInEditText(String content){

    }

    public void addInEditText(String content){

    }




    private void showRealEdit(boolean isShow){
        // The display bar always takes the opposite visibility of the other two containers, so
        // only one input mode is shown at a time.
        int showVisibility = isShow?View.GONE:View.VISIBLE;
        viewShowContainer.setVisibility(showVisibility);
        VdsAgent.onSetViewVisibility(viewShowContainer, showVisibility);
        int operateVisibility = isShow?View.VISIBLE:View.GONE;
        viewOperateContainer.setVisibility(operateVisibility);
        VdsAgent.onSetViewVisibility(viewOperateContainer, operateVisibility);
        int realVisibility = isShow?View.VISIBLE:View.GONE;
        viewRealContainer.setVisibility(realVisibility);
        VdsAgent.onSetViewVisibility(viewRealContainer, realVisibility);
    }


    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Each of the five display-bar ids switches to the real editor.
        switch (v.getId()){
            case R.id.show_input_iv_emoji_id:
                showRealEdit(true);
                break;
            case R.id.show_input_tv_id:
                showRealEdit(true);
                break;
            case R.id.show_input_iv_gif_id:
                showRealEdit(true);
                break;
            case R.id.show_input_iv_image_id:
                showRealEdit(true);
                break;
            case R.id.show_input_iv_word_id:
                showRealEdit(true);
                break;

            case R.id.operate_hot_word_id:
                break;
            case R.id.operate_send_img:
                break;
            case R.id.operate_gif_id:
                break;

        }
    }





}
