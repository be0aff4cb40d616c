/*
 * Extends CommonVideo with a live_id and appends it to the parent's string form.
 */
package qsbk.app.model.common;

import qsbk.app.core.model.CommonVideo;

public class QsbkCommonVideo extends CommonVideo {
    public String live_id;

    @Override
    public String toString() {
        return super.toString() + "QsbkCommonVideo{" +
                "live_id='" + live_id + '\'' +
                '}';
    }
}
