package com.zalletra.services

import com.j256.ormlite.table.TableUtils
import com.zalletra.common.Registry

/**
 * The current app's configuration, kept in memory and in the database.
 */
object ConfigurationManager {

    private var configuration: Configuration? = null

    /** The configuration in memory, else the one stored for the current app id, else null. */
    fun getConfiguration(): Configuration? =
        configuration ?: AppDatabaseHelper.getHelper().configurationDao.queryForId(Registry.getAppId())
            ?.also { configuration = it }

    fun set(config: Configuration) {
        configuration = config
        AppDatabaseHelper.getHelper().configurationDao.createOrUpdate(config)
    }

    fun clear() {
        configuration = null
        TableUtils.clearTable(AppDatabaseHelper.getHelper().connectionSource, Configuration::class.java)
    }
}
