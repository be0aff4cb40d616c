/*
 * A one-on-one game response. getUserName returns a localized truth or adventure label chosen by
 * type, and getContent returns the question. Both fall back to an empty string when m is null.
 */
package qsbk.app.live.model;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.live.R;

public class Live1v1GameResponseMessage extends LiveMessage {
    public Live1v1GameResponseMessageContent m;

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return m;
    }

    /**
     * Unlike the overrides, getGameType and getQuestion read m without a null check.
     */
    public int getGameType() {
        return m.type;
    }

    public String getQuestion() {
        return m.question;
    }

    @Override
    public String getUserName() {
        if(m != null){
            if(m.type == Live1v1GameRequestMessage.TRUE_WORDS){
                return AppUtils.getString(R.string.adventure_truth);
            }else if(m.type == Live1v1GameRequestMessage.ADVENTURE){
                return AppUtils.getString(R.string.adventure_adventure);
            }
        }
        // Any type other than TRUE_WORDS or ADVENTURE also gives an empty name.
        return "";
    }

    @Override
    public String getContent() {
        return m != null ? m.question : "";
    }

    public boolean isAdventureEnable() {
        return m != null && m.enable == 1;
    }
}
