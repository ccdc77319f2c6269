// Stand-in for the carlosefonseca common utility library: the Gson set-up with ThreeTen dates.
package com.carlosefonseca.common.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

/** Gson that reads and writes LocalDateTime as text in [dateTimeFormatter]'s format. */
class JSON(dateTimeFormatter: DateTimeFormatter) {

    val gson: Gson = GsonBuilder()
        .registerTypeAdapter(LocalDateTime::class.java, object : TypeAdapter<LocalDateTime>() {
            override fun write(out: JsonWriter, value: LocalDateTime) {
                out.value(dateTimeFormatter.format(value))
            }

            override fun read(reader: JsonReader): LocalDateTime =
                LocalDateTime.parse(reader.nextString(), dateTimeFormatter)
        }.nullSafe())
        .create()
}
