/*
 * Screen for starting a chat: a search box sits above two tabbed pages, one for contacts and one
 * for groups. The to_group extra picks the group tab as the opening page and sets the mode passed
 * to ContactMyGroupFragment. Pressing Enter sends the trimmed text to the visible page's search.
 * Emptying the box hides the clear button and clears the search on both pages. launch opens the
 * screen with a bottom-in transition, and finish plays the matching bottom-out.
 */
package qsbk.app.im.conversation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import qsbk.app.Constants
import qsbk.app.R
import qsbk.app.activity.base.BaseActionBarActivity
import qsbk.app.im.contact.ContactMyGroupFragment
import qsbk.app.utils.UIHelper

class CreateConversationActivity : BaseActionBarActivity() {
    private val clear_input by lazy { findViewById<View>(R.id.clear_input) }
    private val create_conversation_tab by lazy { findViewById<android.support.design.widget.TabLayout>(R.id.create_conversation_tab) }
    private val create_conversation_viewpager by lazy { findViewById<android.support.v4.view.ViewPager>(R.id.create_conversation_viewpager) }
    private val input_name by lazy { findViewById<android.widget.EditText>(R.id.input_name) }
    lateinit var mFragments: List<Fragment>

    private val mToManageGroup: Boolean by lazy {
        intent.getBooleanExtra("to_group", false)
    }

    /**
     * Looks up the tag under which FragmentPagerAdapter stores page 0, so after recreation the
     * activity talks to the fragment actually shown instead of an unattached new one. It creates a
     * fresh instance only when none is found.
     */
    private val contactFragment: ContactFragment by lazy {
        supportFragmentManager.findFragmentByTag("android:switcher:${R.id.create_conversation_viewpager}:0") as? ContactFragment
                ?: ContactFragment.newInstance()
    }

    private val contactMyGroupFragment:  ContactMyGroupFragment by lazy {
        supportFragmentManager.findFragmentByTag("android:switcher:${R.id.create_conversation_viewpager}:1") as? ContactMyGroupFragment
                ?: ContactMyGroupFragment.newInstance(if(mToManageGroup) 0 else 1)
    }

    override fun init(savedInstanceState: Bundle?) {
        val args = Bundle().apply {
            putBoolean(Constants.START_A_CONVERSATION, true)
        }

        // The list order fixes the page indices: 0 is contacts and 1 is groups. The tag lookups,
        // the currentItem check and getPageTitle all assume this order.
        mFragments = arrayListOf(contactFragment,
                contactMyGroupFragment
        )

        create_conversation_viewpager.adapter = ContactsFragmentAdapter(supportFragmentManager, mFragments)
        create_conversation_tab.setupWithViewPager(create_conversation_viewpager)
        input_name.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Acting only on ACTION_UP runs the search once per key press rather than on both
                // down and up.
                if (event.action == KeyEvent.ACTION_UP) {
                    UIHelper.hideKeyboard(this@CreateConversationActivity)
                    // Emptiness is checked before trimming, so text made only of spaces still
                    // triggers a search with the trimmed value.
                    if (input_name.text.toString().isNotEmpty()) {
                        if (create_conversation_viewpager.currentItem == 0) {
                            contactFragment.setForSearch(true, input_name.text.toString().trim())
                        } else {
                            contactMyGroupFragment.setForSearch(input_name.text.toString().trim())
                        }
                    }
                }
            }
            // Returning false leaves the key event unconsumed, so the EditText still gets its
            // default handling.
            false
        }

        input_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // This also covers the clear button, because setText at the click handler below
                // lands here with empty text and clears both searches.
                if (s.isEmpty()) {
                    clear_input.visibility = View.GONE
                    contactFragment.clearSearch()
                    contactMyGroupFragment.clearSearch()
                } else {
                    clear_input.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        clear_input.setOnClickListener {
            input_name.setText("")
        }

        if (mToManageGroup) {
            // Passing false jumps to the group page without a scroll animation.
            create_conversation_viewpager.setCurrentItem(1, false)
        }
    }

    /**
     * Serves the fragments from the list in the given order; FragmentPagerAdapter calls getItem
     * only for a position with no fragment already stored under its tag.
     */
    class ContactsFragmentAdapter(fragmentManager: FragmentManager, var fragments: List<Fragment>) : FragmentPagerAdapter(fragmentManager) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): String {
            return if (position == 0) "互关糗友" else "糗友群"//Using tab to choose different contacts
        }

    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_bottom_out)
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_create_conversation
    }

    override fun getCustomTitle(): String {
        return "发起聊天"
    }

    override fun needNewActionBar(): Boolean {
        return true
    }

    companion object {
        fun launch(context: Context, toGroupFragment: Boolean = false) {
            val intent = Intent(context, CreateConversationActivity::class.java)
            val isActivity = context is Activity
            // A context that is not an Activity cannot start an activity into an existing task, so
            // FLAG_ACTIVITY_NEW_TASK is added.
            if (!isActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("to_group", toGroupFragment)
            context.startActivity(intent)
            // The bottom-in transition is applied only when the caller is an Activity, since
            // overridePendingTransition belongs to Activity.
            if (isActivity) {
                (context as Activity).overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_stay)
            }
        }
    }

}
