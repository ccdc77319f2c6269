package com.zalletra.flutterModule

/** A unit change for Dart: the unit system's name (METRIC or IMPERIAL). */
data class ConfigUnitsFlutter(val unitSystem: String)
