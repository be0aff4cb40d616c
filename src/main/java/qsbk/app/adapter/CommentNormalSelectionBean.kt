/*
 * Another empty QbBean subclass that declares no fields or methods of its own.
 */
package qsbk.app.adapter

import qsbk.app.model.common.QbBean

class CommentNormalSelectionBean : QbBean()
