/*
 * A shadowed card that shows a count, a score with star rating, and an online or busy status. init
 * inflates the layout into this view and keeps its child views. setData fills them: the count text
 * is always set, the score and stars are replaced by a no-score text when the count is under 5 or
 * the score is negative, and the status row is shown or made invisible.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;

import qsbk.app.live.R;

public class UserAdventureView extends ShadowLayout {

    TextView numTv;
    TextView statusTv;
    TextView scoreTv;
    TextView circleTv;
    RatingView ratingView;
    TextView noScoreTv;

    public UserAdventureView(Context context) {
        this(context, null);
    }

    public UserAdventureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserAdventureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        View view = View.inflate(getContext(), R.layout.user_adventure_view, this);
        numTv = view.findViewById(R.id.num_tv);
        scoreTv = view.findViewById(R.id.score_tv);
        statusTv = view.findViewById(R.id.status_tv);
        circleTv = view.findViewById(R.id.circle_tv);
        ratingView = view.findViewById(R.id.rating_view);
        noScoreTv = view.findViewById(R.id.no_score_tv);
    }

    public void setData(int num, float score, int status, boolean hideStatus){
        numTv.setText(getContext().getString(R.string.adventure_get_through_count) + " " + getContext().getString(R.string.adventure_get_through_count_unit, num));
        // E.g. num 4 with any score, or any num with score -1, shows the no-score text.
        if (num < 5 || score < 0) {
            noScoreTv.setVisibility(VISIBLE);
            scoreTv.setVisibility(GONE);
            ratingView.setVisibility(GONE);
        } else {
            noScoreTv.setVisibility(GONE);
            scoreTv.setVisibility(VISIBLE);
            ratingView.setVisibility(VISIBLE);
            // The score arrives in hundredths and is rounded up to two decimals via its decimal
            // string, e.g. 437.5 becomes 4.375 and then 4.38, which the stars show as four golden
            // and a half.
            float s = new BigDecimal(Float.toString(score / 100.0f)).setScale(2, BigDecimal.ROUND_UP).floatValue();
            scoreTv.setText(getContext().getString(R.string.user_info_grade, s));
            ratingView.setRating(s);
        }

        if (!hideStatus) {
            statusTv.setVisibility(VISIBLE);
            circleTv.setVisibility(VISIBLE);
            // Any status other than 1 is shown as busy.
            if (status == 1) {//在线
                statusTv.setText(R.string.user_info_online);
                circleTv.setBackgroundResource(R.drawable.user_adventure_green_circle);
            } else {//忙碌 0
                statusTv.setText(R.string.user_info_busy);
                circleTv.setBackgroundResource(R.drawable.user_adventure_red_circle);
            }
        } else {
            // INVISIBLE rather than GONE keeps their space in the layout.
            statusTv.setVisibility(INVISIBLE);
            circleTv.setVisibility(INVISIBLE);
        }
    }

}
