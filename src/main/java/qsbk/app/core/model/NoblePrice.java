package qsbk.app.core.model;

import java.io.Serializable;

/**
 * 贵族的购买及续费价格
 */

public class NoblePrice implements Serializable {
    /**
     * 初次成为贵族的瑶币价格
     */
    public int first;

    /**
     * 初次成为贵族的礼物描述
     */
    public String first_present;

    /**
     * 续费的瑶币价格
     */
    public int renew;

    /**
     * 续费的礼物描述
     */
    public String renew_present;
}
