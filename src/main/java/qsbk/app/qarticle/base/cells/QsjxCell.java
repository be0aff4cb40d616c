/*
 * Binds one Qsjx item to a list row. onCreate inflates the row layout and caches its views.
 * onUpdate fills those views from the item and the current theme, and a tap on the row opens
 * HighLightQiushiActivity with the item's article ids. onCreate must run before onUpdate, which
 * uses the cached views.
 */
package qsbk.app.qarticle.base.cells;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import qsbk.app.R;
import qsbk.app.activity.HighLightQiushiActivity;
import qsbk.app.common.widget.BaseCell;
import qsbk.app.model.common.Qsjx;
import qsbk.app.utils.UIHelper;

public class QsjxCell extends BaseCell {
    /**
     * Characters other than A–Z and a–z, such as the dashes and 期, print literally, so the day
     * appears between them.
     */
    private static final String TIME_FMT = "- yyyy.MM.dd 期 -";
    private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat(TIME_FMT, Locale.CHINA);

    private ImageView image;
    private TextView title;
    private TextView date;
    private TextView btn;
    private View divider;

    @Override
    public void onCreate() {
        setCellView(R.layout.high_light_qiushi_item);
        image = findViewById(R.id.backgroud_image);
        title = findViewById(R.id.title);
        date = findViewById(R.id.date);
        btn = findViewById(R.id.btn);
        divider = findViewById(R.id.divider);
    }

    @Override
    public void onUpdate() {
        final Qsjx qsjx = (Qsjx) getItem();
        // Only the first row shows its divider; INVISIBLE keeps the divider's space in the other
        // rows.
        int dividerVisibility = position == 0 ? View.VISIBLE : View.INVISIBLE;
        divider.setVisibility(dividerVisibility);
        VdsAgent.onSetViewVisibility(divider, dividerVisibility);
        displayImage(image, qsjx.picUrl);
        // In the day theme, a black tint at 0x33 alpha darkens the picture so the white text stays
        // readable.
        if (!UIHelper.isNightTheme()) {
            image.setColorFilter(0x33000000);
        }
        title.setTextColor(UIHelper.isNightTheme() ? 0xff6a6c7e : 0xffffffff);
        date.setTextColor(UIHelper.isNightTheme() ? 0xff6a6c7e : 0xffffffff);
        btn.setTextColor(UIHelper.isNightTheme() ? 0xff6a6c7e : 0xffffffff);
        title.setText(qsjx.title);
        // The stored date is in seconds; the long multiply turns it into milliseconds without int
        // overflow.
        Date date1 = new Date(qsjx.date * 1000L);
        date.setText(SIMPLE_DATE_FORMAT.format(date1));
        btn.setBackgroundResource(UIHelper.isNightTheme() ? R.drawable.qiuyoucircle_topic_btn_night : R.drawable.qiuyoucircle_topic_btn);
        getCellView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Joins ids with commas. For ["a","b"] this builds "a,b,", and the substring below
                // trims the trailing comma to "a,b". A null or empty list leaves the builder
                // empty, so nothing launches.
                StringBuilder articleIds = new StringBuilder();
                if (qsjx.articleIds != null) {
                    for (String articleId : qsjx.articleIds) {
                        articleIds.append(articleId).append(',');
                    }
                }
                if (articleIds.length() > 0) {
                    HighLightQiushiActivity.luanchActivity(v.getContext(), articleIds.substring(0, articleIds.length() - 1), qsjx.title, qsjx.date * 1000L);
                }
            }
        });
    }
}
