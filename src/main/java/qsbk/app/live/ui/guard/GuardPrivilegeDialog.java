/*
 * Privilege detail dialog that keeps NoblePrivilegeDialog's handling of a frame and only supplies
 * the guard-specific layout.
 */
package qsbk.app.live.ui.guard;

import android.content.Context;

import qsbk.app.core.model.NoblePrivilegeFrame;
import qsbk.app.live.R;
import qsbk.app.live.ui.noble.NoblePrivilegeDialog;

public class GuardPrivilegeDialog extends NoblePrivilegeDialog {

    public GuardPrivilegeDialog(Context context, NoblePrivilegeFrame privilegeFrame) {
        super(context, privilegeFrame);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_guard_privilege_dialog;
    }
}
