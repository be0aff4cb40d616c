package qsbk.app.live.model;

/**
 * Read through LiveNobleUpdateMessage getters, which fall back to 0.
 */
public class LiveNobleUpdateMessageContent extends LiveCommonMessageContent{
    /*** 荣誉称号 */
    public long cv;
    /*** 荣誉用户id */
    public long ci;
    /*** 荣誉 origin */
    public long cs;
    /*** 荣誉人数 */
    public long c;
}
