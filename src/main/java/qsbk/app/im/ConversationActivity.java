/*
 * Starts a one-to-one chat and marks it temporary when there is no relationship with the other
 * user. launch packs the logged-in user, the other user, the chat source and the relationship into
 * the intent. init reads the relationship back before the base init runs.
 */
package qsbk.app.im;

import android.content.Context;
import android.content.Intent;

import qsbk.app.QsbkApp;
import qsbk.app.model.common.Relationship;
import qsbk.app.model.me.BaseUserInfo;

/**
 * One-to-one chat with another user.
 */
public class ConversationActivity extends IMChatBaseActivity {

    /** A chat opened from outside the user's contacts (a stranger), where sending is not held back. */
    public boolean isTemporary;
    public Relationship mRelationship;

    public static void launch(Context context, BaseUserInfo user) {
        launch(context, user, null, false);
    }

    public static void launch(Context context, BaseUserInfo user, String source, boolean isNewSource) {
        // Without a user or a login, nothing starts.
        if (user == null || !QsbkApp.isUserLogin()) {
            return;
        }
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra(KEY_USER_ID, QsbkApp.getLoginUserInfo().userId);
        intent.putExtra(KEY_TO_ID, user.userId);
        intent.putExtra(KEY_TO_ICON, user.userIcon);
        intent.putExtra(KEY_TO_NICK, user.userName);
        intent.putExtra(KEY_USER_TYPE, 1);
        intent.putExtra(KEY_SOURCE, source);
        intent.putExtra(KEY_NEW_SOURCE, isNewSource);
        intent.putExtra("relationship", user.relationship);
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void init(android.os.Bundle savedInstanceState) {
        mRelationship = (Relationship) getIntent().getSerializableExtra("relationship");
        // True for a missing relationship or for NO_REL.
        isTemporary = mRelationship == null || mRelationship == Relationship.NO_REL;
        super.init(savedInstanceState);
    }
}
