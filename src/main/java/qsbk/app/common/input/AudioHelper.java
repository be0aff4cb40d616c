/*
 * Runs an audio recording panel inside a bottom input area and relays the recorder's events to
 * whoever set the PushDataEvent. onCreate inflates the panel, builds an AudioOperater and attaches
 * a status listener that forwards convert, delete and upload results. A loading dialog is shown
 * when conversion starts and dismissed when conversion succeeds or fails, or when an upload fails.
 * show, hide and setHight change the container's visibility and height. inputData takes integer
 * codes to clear or stop audio, or an UploadAgainBean to retry an upload. onCreate must run first,
 * because every other method uses the container or the operator it creates.
 */
package qsbk.app.common.input;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.qycircle.audiotreehole.AudioOperater;
import qsbk.app.qycircle.audiotreehole.widget.ConvertAudioLoadingDialog;
import qsbk.app.utils.ToastUtil;

public class AudioHelper implements BottomViewOperateEvent {
    private View container;

    private AudioOperater audioOperater;

    private View cancalView;
    private int height;

    /**
     * Integer codes read by inputData: DELETE clears the recording and any pending retry, and
     * SUBMIT stops audio.
     */
    private static final int DELETE=-1;
    private static final int SUBMIT=-2;

    @Override
    public void onCreate(View itemView) {
        // The stub must be inflated before the container lookup below, because the container only
        // exists in the view tree once the stub is inflated.
        ViewStub viewStub=itemView.findViewById(R.id.audio_viewstub_id);
        viewStub.inflate();
        container=itemView.findViewById(R.id.audio_container_id);
        audioOperater=new AudioOperater(itemView);
        audioOperater.setAudioStatusListener(new AudioOperater.AudioStatusListener() {
            @Override
            public void startConvert(String path,long duration) {
                if(pushDataEvent!=null){
                    pushDataEvent.audioRecord(true);
                }
                if(mConvertAudioLoadingDialog==null){
                    mConvertAudioLoadingDialog=ConvertAudioLoadingDialog.create();
                }
                if(container!=null&&container.getContext() instanceof FragmentActivity){
                    mConvertAudioLoadingDialog.show((FragmentActivity)container.getContext());
                }

            }

            @Override
            public void onDelete() {
                if(pushDataEvent!=null){
                    pushDataEvent.convertCallBack(null, true);
                }
                if(pushDataEvent!=null){
                    pushDataEvent.audioRecord(false);
                }
            }

            @Override
            public void convertFail(String showTips) {
                if(pushDataEvent!=null){
                    pushDataEvent.convertCallBack("", false);
                }
                if(mConvertAudioLoadingDialog!=null){
                    mConvertAudioLoadingDialog.dismiss();
                }

            }

            @Override
            public void uploadFail(String showTips) {
                // Only non-empty tips are toasted.
                if(!TextUtils.isEmpty(showTips)){
                    ToastUtil.Short(""+showTips);
                }
                if(mConvertAudioLoadingDialog!=null){
                    mConvertAudioLoadingDialog.dismiss();
                }
            }

            @Override
            public boolean uploadSuccess(String path,long duration) {
                if(pushDataEvent!=null){
                    pushDataEvent.uploadVoiceCallBack(path,duration);
                }
                boolean flg=(uploadAgainRunnable!=null);
                if(uploadAgainRunnable!=null) {
                    uploadAgainRunnable.run();
                    uploadAgainRunnable=null;
                }
                return flg;
            }

            @Override
            public void convertSuccess(String topic) {
                if(pushDataEvent!=null){
                    pushDataEvent.convertCallBack(topic,false);
                }
                if(mConvertAudioLoadingDialog!=null){
                    mConvertAudioLoadingDialog.dismiss();
                }
            }

        });
        audioOperater.showBottomCancal();
        audioOperater.showCommentPlayerStyle(true);
    }


    @Override
    public void show() {
        container.setVisibility(View.VISIBLE);
        // Each visibility change is also reported to the GrowingIO agent, so that its view
        // tracking stays in step.
        VdsAgent.onSetViewVisibility(container, View.VISIBLE);
        container.requestLayout();
    }

    /**
     * 判断是否正在展示
     * @return  ture 正在展示  false 关闭
     */
    @Override
    public boolean isShowing(){
        // Only VISIBLE counts as showing; both GONE and INVISIBLE return false.
        return container.getVisibility()==View.VISIBLE;
    }

    @Override
    public void hide() {
        container.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(container, View.GONE);
        container.requestLayout();
    }

    /**
     * Normally reached from inputData after the retry action has been stored, so that
     * uploadSuccess can run it.
     */
    public void uploadAudioAgain(){
        audioOperater.uploadAgain();
    }

    @Override
    public void setHight(int displayHight) {
        ViewGroup.LayoutParams layoutParams=container.getLayoutParams();
        if(layoutParams==null){
            layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Work happens only when the height changes: the new height is set, the panel is hidden
        // and the height is recorded. Example: setHight(600) twice hides the panel once; the
        // second call changes nothing and leaves the visibility as it is.
        if(layoutParams.height!=displayHight) {
            layoutParams.height = displayHight;
            container.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(container, View.GONE);
            container.requestLayout();
            height=displayHight;
        }
    }

    @Override
    public boolean canViewScrollVertical() {
        return false;
    }

    @Override
    public void inputData(Object data) {
        // Integer codes are unboxed before the comparison. Codes other than DELETE and SUBMIT, and
        // data of any other type, are ignored.
        if(data instanceof Integer){
            Integer code=(Integer)data;
            if(code==DELETE){
               audioOperater.clearAll();
                // Dropping the pending retry keeps a later upload success from running a stale
                // action.
                uploadAgainRunnable=null;
            }else if(code==SUBMIT){
                audioOperater.stopAudio();
            }
        }else if(data instanceof UploadAgainBean){
            UploadAgainBean bean=(UploadAgainBean)data;
            // A bean's code defaults to UPLOAD_AGAIN, so a bean built with the constructor passes
            // unless code was changed within the package.
            if(bean.code==UPLOAD_AGAIN){
                // Stored before the retry starts, so a success callback can find it.
                uploadAgainRunnable=bean.runnable;
                uploadAudioAgain();
            }
        }
    }

    /**
     * May be null; every use in the status listener checks for that first.
     */
    private PushDataEvent pushDataEvent;


    /**
     * Created lazily on the first conversion and reused after that.
     */
    private ConvertAudioLoadingDialog mConvertAudioLoadingDialog;

    @Override
    public void setPushDataEvent(PushDataEvent pushDataEvent) {
        this.pushDataEvent=pushDataEvent;
    }

    @Override
    public void onDestory() {
        // Null when onCreate never ran.
        if(audioOperater!=null) {
            audioOperater.onDestroy();
        }
    }

    private Runnable uploadAgainRunnable;

    /**
     * when this entity excuting the runnable, it is called retry to Uploading.
     */
    public static class UploadAgainBean {
        /**
         * Compared by inputData against UPLOAD_AGAIN.
         */
        int code = UPLOAD_AGAIN;

        public Runnable runnable;

        /**
         *
         * @param runnable  when this entity excuting the runnable, it is called retry to Uploading.
         */
        public UploadAgainBean(Runnable runnable) {
            this.runnable = runnable;
        }
    }

    /**
     * Value 0, which differs from the DELETE and SUBMIT codes, although beans are already told
     * apart from those codes by their type.
     */
    private static final  int UPLOAD_AGAIN=0;
}
