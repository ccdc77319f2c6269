package com.zalletra.common

import android.view.View

/** A home shortcut: its title, icon and what a click does. */
class ShortcutItem(val title: String, val icon: Int, val onClick: (View) -> Unit)
