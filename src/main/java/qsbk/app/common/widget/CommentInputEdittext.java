/*
 * Comment input box that switches between normal multi-line entry and a single-line search mode
 * with a search icon. showSearch drives the switch: it sets icon, padding and line limit, and
 * calls changeContent only when the mode really changes. It then notifies the listener and keeps
 * isChanging true until a runInMain task clears it. changeContent saves the typed text and hint
 * when entering search and restores them when leaving.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;

import qsbk.app.R;
import qsbk.app.utils.SchedulerUtils;

public class CommentInputEdittext extends QiushiEmotionEditText {
  /**
   * Pixel left padding for normal mode. paddingLeftDrawable replaces it in search mode, where the
   * icon sits at the left.
   */
  private int paddingLeft = 0;
  private int paddingLeftDrawable = 0;

  public CommentInputEdittext(Context context) {
    super(context);
    initAll();
  }

  public CommentInputEdittext(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAll();
  }

  public CommentInputEdittext(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initAll();
  }


  private boolean isInSearch = false;
  private boolean isChanging = false;
  /**
   * Text and hint saved on entering search and put back on leaving.
   */
  private Editable preContent = null;
  private String preHintContent = "";
  private OnEditTextStatesListener onEditTextStatesListener;

  private void initAll() {
    paddingLeft = getResources().getDimensionPixelOffset(R.dimen.qb_px_12);
    paddingLeftDrawable = getResources().getDimensionPixelOffset(R.dimen.qb_px_5);
  }

  /**
   * True from the start of showSearch until its runInMain task has run.
   */
  public boolean isChangingState() {
    return isChanging;
  }

  private void changeContent(boolean isInSearch) {
    if (isInSearch) {
      preContent = getText();
      preHintContent = getHint().toString();
      setText("");
      // The ternary always picks the search hint, because this branch runs only when isInSearch is
      // true.
      setHint(isInSearch ? R.string.comment_search_gif_hint : R.string.comment_input_hint);
    } else {
      setHint(preHintContent);
      setText(preContent);
      // The cursor goes to the end of the restored text, or to 0 when nothing was saved.
      setSelection(preContent == null ? 0 : preContent.length());
      // After restoring, the saved hint resets to the default comment hint and the saved text to
      // what is now shown.
      preHintContent = getResources().getString(R.string.comment_input_hint);
      preContent = getText();
    }
  }

  public void showSearch(boolean isInSearch) {
    isChanging = true;
    Resources resources;
    int paddingTop = getPaddingTop();
    int paddingBottom = getPaddingBottom();
    int paddingRight = getPaddingRight();
    // This is compared before this.isInSearch is overwritten, so repeated calls with the same mode
    // skip changeContent.
    boolean isNeedChangeContent = this.isInSearch != isInSearch;
    if (isInSearch) {
      this.isInSearch = true;
      resources = getResources();
      Drawable drawable = resources.getDrawable(R.drawable.icon_search);
      int width = drawable.getIntrinsicWidth();
      int stand = (resources.getDimensionPixelSize(R.dimen.qb_px_20));
      // The bounds are square, using the intrinsic width capped at the qb_px_20 size. For example,
      // a 60 px icon with a 40 px cap gets 40x40 bounds.
      if (width <= stand) {
        drawable.setBounds(0, 0, width, width);
      } else {
        int offset = (width - stand) / 2;
        drawable.setBounds(0, 0, stand, stand);
      }
      setMaxLines(1);
      // setCompoundDrawables draws using the bounds already set, which is why setBounds must come
      // first.
      setCompoundDrawables(drawable, null, null, null);

      setPadding(paddingLeftDrawable, paddingTop, paddingRight, paddingBottom);//setPadding用到的数值都是px
    } else {
      this.isInSearch = false;
      setCompoundDrawables(null, null, null, null);
      setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);//setPadding用到的数值都是px
      setMaxLines(4);
    }
    if (isNeedChangeContent) {
      changeContent(isInSearch);
    }
    if (onEditTextStatesListener != null) {
      onEditTextStatesListener.onEdittextState(isInSearch());
    }

    // The flag is reset through runInMain, not inline. When that posts to the main thread,
    // listeners fired by the text change above still see isChanging as true.
    SchedulerUtils.runInMain(new Runnable() {
      @Override
      public void run() {
        isChanging = false;
      }
    });
  }

  /**
   * The input-type change goes through runInMain. The multi-line branch also moves the cursor to
   * the end of the text.
   */
  private void setMultiLine(boolean isMuti) {// true多行/false单行
    if (isMuti) {
      // 多行
      SchedulerUtils.runInMain(new Runnable() {

        @Override
        public void run() {
          setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
          setSelection(getText().toString().length());

        }
      });

    } else {
      // 单行
      SchedulerUtils.runInMain(new Runnable() {
        @Override
        public void run() {
          setInputType(InputType.TYPE_CLASS_TEXT);

        }
      });
    }
  }

  public boolean isInSearch() {
    return isInSearch;
  }

  /**
   * Called after every showSearch call with the resulting mode, whether or not the mode changed.
   */
  public interface OnEditTextStatesListener {
    void onEdittextState(boolean isInSearch);
  }

  public void setOnEditTextStatesListener(OnEditTextStatesListener listener) {
    onEditTextStatesListener = listener;
  }

}
