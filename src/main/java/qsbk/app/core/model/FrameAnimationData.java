package qsbk.app.core.model;

/**
 * One frame animation resource; m is "normal" unless set to "merge".
 */
public class FrameAnimationData {
    public int f;
    public String r;
    public float s;
    public String m;// "normal"|"merge" default is normal
    public int l; //可取值 0-1
}
