/*
 * Request to open a reward envelope; the two-argument constructor fixes the base type argument at
 * 116 and stores the reward id.
 */
package qsbk.app.live.model;

public class LiveUnfoldRedEnvelopesMessage extends LiveMessage {
    public LiveUnfoldRedEnvelopesMessageContent m;

    public LiveUnfoldRedEnvelopesMessage() {
        super();
    }

    public LiveUnfoldRedEnvelopesMessage(long id, long rewardId) {
        super(id, 116);
        this.m = new LiveUnfoldRedEnvelopesMessageContent();
        this.m.id = rewardId;
    }

    /**
     * Returns 0 when no content is present.
     */
    public long getRewardMoney() {
        return m != null ? m.rewardMoney : 0;
    }

}
