/*
 * Shows one user fetched from the random-user URL and reveals a next button that fetches another
 * user on each tap.
 */
package qsbk.app.im.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import qsbk.app.Constants;
import qsbk.app.R;

/**
 * The random door: one user picked by the server, and another at each tap.
 */
public class RandomDoorActivity extends ContactUserListActivity {

    @Override
    protected CharSequence getCustomTitle() {
        return getString(R.string.im_random_door);
    }

    @Override
    protected int getSourceType() {
        return 4;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The base setup runs first, before this screen looks up the button and calls load.
        super.init(savedInstanceState);
        Button next = findViewById(R.id.user_next);
        next.setVisibility(View.VISIBLE);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load(Constants.RANDOM_USER);
            }
        });
        // Loads the first user at once, so the list is not empty before the first tap.
        load(Constants.RANDOM_USER);
    }
}
