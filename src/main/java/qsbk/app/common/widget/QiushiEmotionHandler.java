package qsbk.app.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import qsbk.app.R;

/**
 * The app's emotions: "[name]" in a text is drawn as the emotion's picture.
 */
public class QiushiEmotionHandler {

    public static class EmotionData {
        /** The keyboard's delete key among the emotions. */
        public static final EmotionData DELETE = new EmotionData("[删除]", R.drawable.emotion_delete);

        private final String mName;
        private final int mResId;

        public EmotionData(String name, int resId) {
            mName = name;
            mResId = resId;
        }

        public String getName() {
            return mName;
        }

        public int getResId() {
            return mResId;
        }
    }

    /** Marks the spans this handler made, so they can be replaced on the next pass. */
    private static class EmotionSpan extends ImageSpan {
        EmotionSpan(Drawable drawable, int verticalAlignment) {
            super(drawable, verticalAlignment);
        }
    }

    private static final Pattern EMOTION = Pattern.compile("\\[[^\\[\\]]{1,6}\\]");
    private static QiushiEmotionHandler sInstance;

    private final Map<String, EmotionData> mEmotions = new LinkedHashMap<>();

    private QiushiEmotionHandler() {
        add("[微笑]", R.drawable.emotion_smile);
        add("[大笑]", R.drawable.emotion_laugh);
        add("[哭]", R.drawable.emotion_cry);
        add("[怒]", R.drawable.emotion_angry);
        add("[惊讶]", R.drawable.emotion_surprise);
        add("[害羞]", R.drawable.emotion_shy);
        add("[汗]", R.drawable.emotion_sweat);
        add("[赞]", R.drawable.emotion_good);
    }

    private void add(String name, int resId) {
        mEmotions.put(name, new EmotionData(name, resId));
    }

    public static synchronized QiushiEmotionHandler getInstance() {
        if (sInstance == null) {
            sInstance = new QiushiEmotionHandler();
        }
        return sInstance;
    }

    /** Name to emotion, in keyboard order. */
    public Map<String, EmotionData> getAll() {
        return Collections.unmodifiableMap(mEmotions);
    }

    public EmotionData get(String name) {
        return mEmotions.get(name);
    }

    /**
     * Draws every known "[name]" in text as its picture, emojiSize pixels high.
     * alignment: DynamicDrawableSpan.ALIGN_BOTTOM or ALIGN_BASELINE; textSize: the text's size,
     * used when emojiSize is 0.
     */
    public static void addEmotions(Context context, Spannable text, int emojiSize, int alignment, int textSize) {
        if (text == null) {
            return;
        }
        for (EmotionSpan span : text.getSpans(0, text.length(), EmotionSpan.class)) {
            text.removeSpan(span);
        }
        int size = emojiSize > 0 ? emojiSize : textSize;
        Matcher matcher = EMOTION.matcher(text);
        while (matcher.find()) {
            EmotionData data = getInstance().get(matcher.group());
            if (data == null) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(data.getResId());
            drawable.setBounds(0, 0, size, size);
            text.setSpan(new EmotionSpan(drawable, alignment), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
