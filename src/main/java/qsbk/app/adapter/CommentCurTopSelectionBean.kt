/*
 * Declares an empty subclass of QbBean that adds no fields or behavior.
 */
package qsbk.app.adapter

import qsbk.app.model.common.QbBean

class CommentCurTopSelectionBean : QbBean()
