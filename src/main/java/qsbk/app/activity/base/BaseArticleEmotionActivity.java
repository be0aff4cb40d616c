/*
 * Builds the emoji picker for article screens on top of the shared emotion base class. A static
 * converter turns every emotion from the shared emotion handler into picker cells and inserts a
 * delete cell at each page's last slot. The setup override first lets the base class set up its
 * helper and buttons, then finds the pager and dot indicator, registers this activity as the click
 * listener and hands the pager the paging settings and the converted data.
 */
package qsbk.app.activity.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.R;
import qsbk.app.common.widget.DotView;
import qsbk.app.common.widget.QiushiEmotionHandler;
import qsbk.app.im.ChatMsgEmotionData;
import qsbk.app.im.emotion.EmotionGridView;
import qsbk.app.im.emotion.EmotionViewPager;

/**
 * 表情基类
 */
@Deprecated
public abstract class BaseArticleEmotionActivity extends BaseEmotionActivity implements EmotionGridView.OnEmotionItemClickListener {
    protected EmotionViewPager emotionViewPager;
    /**
     * Cells per pager page, counting the delete cell; the pager also gets 4 rows.
     */
    private static final int PER_PAGE_COUNT = 28;
    protected DotView dotView;

    /**
     * Returns a one-entry map keyed "emotion_small". With 30 emotions, positions 1–27 are
     * emotions, 28 is delete, 29–31 are the last three emotions and 32 is the trailing delete.
     * With no emotions the list holds only that trailing delete.
     */
    private static Map<String, List<ChatMsgEmotionData>> convert2ChatMsgEmotionData() {
        Collection<QiushiEmotionHandler.EmotionData> emotionDatas = QiushiEmotionHandler.getInstance().getAll().values();
        Map<String, List<ChatMsgEmotionData>> chatMsgEmotionDataMap = new LinkedHashMap<>(1);
        ChatMsgEmotionData chatMsgEmotionData;

        final Iterator<QiushiEmotionHandler.EmotionData> iterator = emotionDatas.iterator();
        final List<ChatMsgEmotionData> values = new ArrayList<>();

        int count = 0;
        while (iterator.hasNext()) {
            // count is the 1-based cell position, not the number of emotions consumed, so delete
            // slots do not advance the iterator.
            count++;
            chatMsgEmotionData = new ChatMsgEmotionData();
            // 每页最后一格放删除按钮
            if (count % PER_PAGE_COUNT == 0) {
                chatMsgEmotionData.name = QiushiEmotionHandler.EmotionData.DELETE.getName();
                chatMsgEmotionData.key = QiushiEmotionHandler.EmotionData.DELETE.getName();
                chatMsgEmotionData.localResource = QiushiEmotionHandler.EmotionData.DELETE.getResId();
            } else {
                QiushiEmotionHandler.EmotionData emotionData = iterator.next();
                chatMsgEmotionData.name = emotionData.getName();
                chatMsgEmotionData.key = emotionData.getName();
                chatMsgEmotionData.localResource = emotionData.getResId();
            }
            values.add(chatMsgEmotionData);
        }

        //最后一屏添加删除图片
        chatMsgEmotionData = new ChatMsgEmotionData();
        chatMsgEmotionData.name = QiushiEmotionHandler.EmotionData.DELETE.getName();
        chatMsgEmotionData.key = QiushiEmotionHandler.EmotionData.DELETE.getName();
        chatMsgEmotionData.localResource = QiushiEmotionHandler.EmotionData.DELETE.getResId();
        // Appended after the loop so the final, possibly partial page also ends with a delete
        // cell.
        values.add(chatMsgEmotionData);

        chatMsgEmotionDataMap.put("emotion_small", values);
        return chatMsgEmotionDataMap;
    }

    /**
     * 必须在setContentView 之后才生效
     */
    @Override protected void initEmotionWidget() {
        // Runs first so the base helper and its button references exist before the pager is wired.
        super.initEmotionWidget();
        this.emotionViewPager = findViewById(R.id.emotion_viewpager);
        this.dotView = findViewById(R.id.emotion_dotview);
        /**
         * 注册表情点击事件
         */
        emotionViewPager.setOnEmotionClickListener(this);
        emotionViewPager.setEmotionType(1);
        emotionViewPager.setPerPageCount(PER_PAGE_COUNT);
        emotionViewPager.setRowCount(4);
        emotionViewPager.setDatas(convert2ChatMsgEmotionData());
        emotionViewPager.setDotView(dotView);
    }
}
