/*
 * Empty QbBean subclass that adds no fields or methods.
 */
package qsbk.app.model.qarticle;

import qsbk.app.model.common.QbBean;

public class NoExpectBean extends QbBean{
}
