/*
 * Plain data holder for a voice clip, extending QbBean with no behaviour.
 */
package qsbk.app.model.qycircle;

import qsbk.app.model.common.QbBean;

/********
 * 语音数据类
 */

public class AudioBean extends QbBean{
	public String url;// 语音路径,也代表标志
    public float duration;// 语音长度
}
