/*
 * Declares an empty final class with no fields or methods.
 */
package qsbk.app.business.share.qiuyou;

public final class QiuyouChat {
}
