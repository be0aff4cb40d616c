/*
 * Content of the exclusive-gift message; mn is an integer amount that getMoney divides by 100.
 */
package qsbk.app.live.model;

/**
 * 满足条件的首充用户，点亮专属礼物
 */
public class LiveNewerSpecialGiftMessageContent extends LiveCommonMessageContent{
    public String b;
    public String r;
    public int mn;
    /*** 专属礼物id */
    public long gd;
}
