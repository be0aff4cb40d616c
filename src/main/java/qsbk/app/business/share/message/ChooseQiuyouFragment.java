package qsbk.app.business.share.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import qsbk.app.im.conversation.ContactFragment;
import qsbk.app.model.me.BaseUserInfo;

/**
 * The friends list of the start-chat picker, where a tap hands the friend back to the caller as
 * the "userInfo" result instead of opening a chat.
 */
public class ChooseQiuyouFragment extends ContactFragment {

    public static ChooseQiuyouFragment newInstance(Bundle args) {
        ChooseQiuyouFragment fragment = new ChooseQiuyouFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        if (mPresenter.mUsers == null || mPresenter.mUsers.size() <= position || getActivity() == null) {
            return;
        }
        BaseUserInfo user = mPresenter.mUsers.get(position);
        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("userInfo", user));
        getActivity().finish();
    }
}
