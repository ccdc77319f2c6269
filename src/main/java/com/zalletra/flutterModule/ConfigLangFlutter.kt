package com.zalletra.flutterModule

/** A language change for Dart: the new language code and its translations. */
data class ConfigLangFlutter(val language: String, val translation: Map<String, String>)
