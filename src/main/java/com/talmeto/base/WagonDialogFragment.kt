package com.talmeto.base

import io.zaltarix.androidlibrary.base.BaseDialogFragment

/**
 * Base of the app's own dialog fragments, as WagonFragment is for fragments.
 */
open class WagonDialogFragment : BaseDialogFragment()
