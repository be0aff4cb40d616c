package qsbk.app.im.notice

import android.support.v4.app.Fragment
import android.view.View

/** The fragment's view, which must exist (requireView of later fragment libraries). */
internal fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")
