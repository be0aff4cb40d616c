/*
 * Content of the new-user discount message; d is read by
 * LiveNewerDiscountMessage.getBackgroundImage.
 */
package qsbk.app.live.model;

/**
 * 新人折扣
 */
public class LiveNewerDiscountMessageContent extends LiveCommonMessageContent{
    public String d;
}
