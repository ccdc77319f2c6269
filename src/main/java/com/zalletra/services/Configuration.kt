/*
 * An ORMLite row that holds one app's configuration as raw JSON, keyed by app id. langs,
 * translations, screens and canChangeMember all read from a Data object that Gson parses from json
 * on first access. ORMLite loads rows through the no-argument constructor, and the two-argument
 * one stores a server answer.
 */
package com.zalletra.services

import com.carlosefonseca.common.utils.LocalizationUtils.Lang
import com.google.gson.Gson
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.zalletra.screens.model.AppScreen

/**
 * An app's configuration: its languages, translations and screens. The server's JSON is stored as
 * is and parsed on first use.
 */
@DatabaseTable(tableName = "configuration")
class Configuration() {

    @DatabaseField(id = true)
    var appId: Int = 0
        private set

    @DatabaseField(dataType = DataType.LONG_STRING)
    var json: String = "{}"
        private set

    constructor(appId: Int, json: String) : this() {
        this.appId = appId
        this.json = json
    }

    /**
     * Parsed at most once per instance, so a later change to json is not seen by the getters.
     */
    private val data: Data by lazy { Gson().fromJson(json, Data::class.java) }

    val langs: List<Lang> get() = data.langs
    val translations: Map<String, Map<String, String>> get() = data.translations
    val screens: List<AppScreen> get() = data.screens

    fun canChangeMember(): Boolean = data.canChangeMember

    /**
     * Property names must match the JSON keys Gson reads, e.g. langs and translations.
     */
    private class Data(
        val canChangeMember: Boolean = false,
        val langs: List<Lang> = emptyList(),
        val translations: Map<String, Map<String, String>> = emptyMap(),
        val screens: List<AppScreen> = emptyList()
    )
}
