package qsbk.app.model.me;

import android.view.View;

import qsbk.app.model.common.QbBean;

/**
 * A badge on an entry of the "me" page, shown between its effective and expiration times (seconds
 * or milliseconds) until the user taps it.
 */
public class RedDot extends QbBean {
    private static final long serialVersionUID = 6201384462770160958L;

    public String id;
    public String icon;
    public String content;
    public long effectiveTime;
    public long expirationTime;
    public String type;
    public boolean clicked;

    public RedDot(String id, String icon, String content, long effectiveTime, long expirationTime, String type) {
        this.id = id;
        this.icon = icon;
        this.content = content;
        this.effectiveTime = toMillis(effectiveTime);
        this.expirationTime = toMillis(expirationTime);
        this.type = type;
    }

    private static long toMillis(long time) {
        return time > 0 && time < 100000000000L ? time * 1000L : time;
    }

    public boolean isOverDue() {
        return expirationTime > 0 && System.currentTimeMillis() > expirationTime;
    }

    public boolean isValid() {
        return !clicked && !isOverDue() && System.currentTimeMillis() >= effectiveTime;
    }

    public void onClick(View v) {
        clicked = true;
    }
}
