/*
 * A plain holder with two public string fields, n and t.
 */
package qsbk.app.live.model;

/**
 *  公会账单数据
 */
public class FamilyGatherRecordData{

    public String n;
    public String t;
}
