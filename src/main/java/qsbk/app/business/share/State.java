/*
 * Packs up to 64 boolean flags into a single long, each addressed by a bit index from 0 to 63.
 * Subclasses set, clear, test and reset the flags, and toString prints the bits padded to 64
 * digits together with the count of set bits.
 */
package qsbk.app.business.share;

public abstract class State {

    private static final long STATE_UNKNOWN = 0x000000000L;
    private static final long STATE_BASE = 0x000000001L;

    private long state = STATE_UNKNOWN;

    public State() {
        reset();
    }

    /**
     * Sets the flag with an OR of the shifted bit. An index outside 0 to 63 throws
     * IllegalArgumentException from checkIndex.
     */
    public void setState(int index) {
        myState(index, true);
    }

    public void clearState(int index) {
        myState(index, false);
    }

    private void myState(int index, boolean isAdd) {
        checkIndex(index);
        if (isAdd) {
            state = state | (STATE_BASE << index);
        } else {
            // Clears only the chosen bit by ANDing with the complement of its mask.
            state = state & ~(STATE_BASE << index);
        }
    }

    public boolean isState(int index) {
        // Unlike set and clear, this test has no range check. Java uses only the low six bits of a
        // long shift count, so index 65 tests bit 1.
        return (state & (STATE_BASE << index)) != 0;
    }

    public void reset() {
        state = STATE_UNKNOWN;
    }

    public long curState() {
        return state;
    }

    @Override
    public String toString() {
        String binary = Long.toBinaryString(state);
        int bitCount = Long.bitCount(state);
        while (size() - binary.length() > 0) {
            binary = "0" + binary;
        }
        return "【二进制位】" + binary + "【位数】" + bitCount;
    }

    /**
     * long 是64个bit位
     *
     * @return 能表示多少种状态
     */
    public int size() {
        return 64;
    }

    private void checkIndex(int index) {
        if (index < 0 || index > size() - 1) {
            throw new IllegalArgumentException("index must range 0~" + (size() - 1) + " , current index is " + index);
        }
    }

}
