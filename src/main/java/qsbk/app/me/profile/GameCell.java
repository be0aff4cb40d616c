/*
 * Recycler cell for one Game entry. onCreate looks up the image, title, description and button
 * once. onUpdate fills them from the bound item and makes the button open a game deep link through
 * RedirectActivity.
 */
package qsbk.app.me.profile;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.activity.RedirectActivity;
import qsbk.app.common.widget.BaseRecyclerCell;
import qsbk.app.common.widget.QBImageView;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.model.common.foundfragmentitem.Game;

public class GameCell extends BaseRecyclerCell {
    /**
     * Same layout id that getLayoutId returns.
     */
    public static final int ITEM_TYPE = R.layout.cell_my_one_game;
    QBImageView mImageView;
    TextView mTitleView;
    TextView mDescView;
    Button mButton;

    @Override
    public void onCreate() {
        super.onCreate();
        mImageView = findViewById(R.id.image);
        mTitleView = findViewById(R.id.title);
        mDescView = findViewById(R.id.desc);
        mButton = findViewById(R.id.btn);
    }


    @Override
    public void onUpdate() {
        // A non-Game item is skipped, so the views keep whatever they showed before.
        if (getItem() instanceof Game) {
            final Game game = (Game) getItem();
            FrescoImageloader.displayImage(mImageView, game.image);
            mTitleView.setText(game.name);
            mDescView.setText(game.description);
            // An empty action text keeps the button's current label, whether that is the layout
            // default or text from a recycled row.
            if (!TextUtils.isEmpty(game.act)) {
                mButton.setText(game.act);
            }
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    RedirectActivity.navigateToActivity("mqsbk://game/" + game.link);
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_my_one_game;
    }
}
