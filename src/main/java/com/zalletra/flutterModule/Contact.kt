package com.zalletra.flutterModule

/** An entity contact as Dart reads it. */
data class Contact(val id: Number?, val contact: String?, val contactContext: String?, val description: String?)
