/*
 * A QbBean subclass with no members of its own, used as a distinct type.
 */
package qsbk.app.adapter

import qsbk.app.model.common.QbBean

class CommentHotSelectionBean : QbBean()
