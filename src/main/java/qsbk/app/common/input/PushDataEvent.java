/*
 * Interface visible only within this package, through which bottom panels send the user's choices
 * back to the input. GifHelper sends a tapped GIF to showImage, and HotWordHelper sends a tapped
 * word to appendContent. The other methods cover typed text, recommended pictures, edit-box state,
 * converted results, audio recording and uploaded voice.
 */
package qsbk.app.common.input;

import qsbk.app.model.common.input.HotGifBean;
import qsbk.app.model.common.input.RecommendPicBean;
import qsbk.app.model.common.input.WordBean;

interface PushDataEvent {

    public void appendContent(WordBean bean);

    public void showRecommendGif(RecommendPicBean bean);

    public void showImage(HotGifBean bena);

    public void inputContent(String content);

    public boolean isEditTextClear();

    public boolean isEditTextInSearch();

    public void convertCallBack(String result, boolean isSend);

    public void audioRecord(boolean record);

    public void uploadVoiceCallBack(String url, long duration);
}
