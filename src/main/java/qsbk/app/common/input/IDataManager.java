/*
 * Contract for fetching and reading the hot GIFs, recommended words and scrolling words used by
 * the comment input panels. It also records which GIF items are clicked and clears pending
 * requests.
 */
package qsbk.app.common.input;

import java.util.List;

import qsbk.app.model.common.input.HotGifBean;
import qsbk.app.model.common.input.WordBean;

public interface IDataManager {

    int REQUEST_HOT_GIF_TIME = 700;

    void fetchAll();

    List<HotGifBean> getGifs();

    void fetchGifData();

    void fetchGifData(IDataCallBack dataCallBack);

    HotGifBean getFrist();

    void clickGifItem(int position);

    HotGifBean getSecond();

    HotGifBean getThrid();

    void initLruThreeGif();

    List<HotGifBean> getThreeGif();

    boolean isHotGifExist();

    //推荐热门关键词
    void fetchHotWord();

    void fetchScrollWord();

    List<WordBean> getWords();

    List<String> getScrollWords();

    void clearRequest();

    void onDestory();
}
