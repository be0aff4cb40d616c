/*
 * A barrage message. getBarrageDecorData looks up the decoration config by barrage id b, and both
 * helpers read m without a null check.
 */
package qsbk.app.live.model;

import qsbk.app.core.model.BarrageDecorData;
import qsbk.app.core.utils.ConfigInfoUtil;

public class LiveBarrageMessage extends LiveMessage {
    public LiveBarrageMessageContent m;

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return m;
    }

    public BarrageDecorData getBarrageDecorData() {
        return ConfigInfoUtil.instance().getBarrageDecorData(m.b);
    }

    public String getBarrageType(){
        return m.type;
    }
}
