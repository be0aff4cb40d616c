package qsbk.app.live.model;

/**
 * Balance update: c diamonds, p package coins, g/n the free gift id and its count.
 */
public class LiveBalanceMessage extends LiveMessage {
    public LiveBalanceMessageContent m;

    @Override
    public LiveBalanceMessageContent getLiveMessageContent() {
        return m;
    }

    public long getBalance() {
        return m != null ? m.c : 0;
    }

    public long getPackageCoin() {
        return m != null ? m.p : 0;
    }

    public long getFreeGiftId() {
        return m != null ? m.g : 0;
    }

    public int getFreeGiftCount() {
        return m != null ? m.n : 0;
    }
}
