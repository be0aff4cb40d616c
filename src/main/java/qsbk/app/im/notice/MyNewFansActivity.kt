/*
 * Hosts a MyNewFansFragment in the shared container layout under a fixed title.
 */
package qsbk.app.im.notice

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import qsbk.app.R
import qsbk.app.activity.base.BaseActionBarActivity

class MyNewFansActivity : BaseActionBarActivity() {
    override fun getCustomTitle(): String {
        return "新增关注";
    }

    override fun needNewActionBar(): Boolean {
        return true;
    }

    override fun init(savedInstanceState: Bundle?) {
        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.container, MyNewFansFragment.newInstance()).commit();
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.common_activity_container;
    }

    companion object {
        fun launch(context: Context) {
            val intent = Intent(context, MyNewFansActivity::class.java);
            // Starting an activity from a non-Activity context, such as the application context,
            // requires the new-task flag.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK;
            }
            context.startActivity(intent);
        }
    }
}
