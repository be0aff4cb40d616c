package qsbk.app.model.me;

import qsbk.app.model.common.QbBean;

/**
 * The name the user gave another user ("备注").
 */
public class Remark extends QbBean {
    private static final long serialVersionUID = 1954280131166870612L;

    public String uid;
    public String remark;

    public Remark() {
    }

    public Remark(String uid, String remark) {
        this.uid = uid;
        this.remark = remark;
    }
}
