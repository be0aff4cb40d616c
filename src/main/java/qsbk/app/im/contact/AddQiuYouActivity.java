package qsbk.app.im.contact;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import qsbk.app.Constants;
import qsbk.app.R;

/**
 * Finds users by name.
 */
public class AddQiuYouActivity extends ContactUserListActivity {

    @Override
    protected CharSequence getCustomTitle() {
        return getString(R.string.im_entry_add);
    }

    @Override
    protected int getSourceType() {
        return 5;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        final EditText input = findViewById(R.id.user_search_input);
        findViewById(R.id.user_search_bar).setVisibility(View.VISIBLE);
        findViewById(R.id.user_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = input.getText().toString().trim();
                if (keyword.length() > 0) {
                    load(Constants.URL_SEARCH_QIUYOU_REL + "?q=" + Uri.encode(keyword) + "&page=1");
                }
            }
        });
    }
}
