// Stand-in for the carlosefonseca common utility library: OkHttp logging into Log.
package com.carlosefonseca.common.utils

import okhttp3.logging.HttpLoggingInterceptor

fun okHttpLogger(tag: String): HttpLoggingInterceptor.Logger = HttpLoggingInterceptor.Logger { Log.d(tag, it) }
