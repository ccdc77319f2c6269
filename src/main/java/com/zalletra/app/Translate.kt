package com.zalletra.app

import pt.beware.common.Localization

/** The current language's text for [key], or the key itself. */
fun t(key: String): CharSequence = Localization.t(key)
