/*
 * Turns a response err code into two opposite checks: every value except 10006, including the
 * default 0, counts as authorized.
 */
package qsbk.app.qarticle.publish;

/**
 * 返回的err：10006，表示需要授权
 */
public final class PublishAuthLicense {
    public int err;

    public boolean isNeedAuthLicense() {
        return err == 10006;
    }

    public boolean isAuthLicenseSucceed() {
        return err != 10006;
    }
}
