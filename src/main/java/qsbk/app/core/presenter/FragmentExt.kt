package qsbk.app.core.presenter

import android.support.v4.app.Fragment
import android.view.View

/**
 * The view of the fragment, which must exist: requireView() of later fragment libraries, for the
 * support library Fragment.
 */
fun Fragment.requireView(): View =
        view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
