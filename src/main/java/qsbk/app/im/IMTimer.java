/*
 * Gives a server-corrected clock for chat. After correctTime stores a server timestamp with the
 * monotonic elapsed time, getCorrectTime adds the time elapsed since then. Before any correction
 * it returns the device wall clock.
 */
package qsbk.app.im;

import android.os.SystemClock;

/**
 * 系统时间矫正
 */

public class IMTimer {
    private static IMTimer INSTANCE;
    private long mCPUTimeWhenCorrectTime=-1l;//记录校正时机的CPU时间
    private long mServerTime=-1;

    private static byte[] LOCK=new byte[0];

    private IMTimer(){
    }

    public static IMTimer getInstance(){
        synchronized (IMTimer.class) {
            if(INSTANCE==null){
                INSTANCE=new IMTimer();
            }

            return INSTANCE;
        }
    }

    public void correctTime(long serverTime){
        synchronized (LOCK){
            mServerTime=serverTime;
            mCPUTimeWhenCorrectTime= SystemClock.elapsedRealtime();
        }
    }

    public long getCorrectTime(){
        synchronized (LOCK){
            if(mServerTime==-1){
                return System.currentTimeMillis();
            }else{
                // Example: correcting with 1000 at elapsed 500 and reading at elapsed 800 gives
                // 1300.
                return mServerTime+(SystemClock.elapsedRealtime()-mCPUTimeWhenCorrectTime);
            }
        }
    }

}
