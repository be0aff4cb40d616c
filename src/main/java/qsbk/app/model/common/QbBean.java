/*
 * A serializable base type with a fixed serialVersionUID, inherited by subclasses.
 */
package qsbk.app.model.common;

import java.io.Serializable;

public class QbBean implements Serializable{

	private static final long serialVersionUID = -2938880306228013119L;

}
