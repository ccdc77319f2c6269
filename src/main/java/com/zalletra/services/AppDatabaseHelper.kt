/*
 * Opens the app's SQLite database through ORMLite and hands out one helper per application
 * context. getHelper compares its stored helper's context by identity with CFApp.storedContext and
 * builds a new helper when they differ. Creation makes a table for every class in TABLES. Any
 * version change drops them all and recreates them, so stored rows do not survive an upgrade.
 * clearTables and callers of configurationDao all reach the database through getHelper.
 */
package com.zalletra.services

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.carlosefonseca.common.CFApp
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils
import pt.beware.RouteCore.Event
import pt.beware.RouteCore.NearByPoint
import pt.beware.RouteCore.Point
import pt.beware.RouteCore.RatingPoints
import pt.beware.RouteCore.Route
import pt.beware.RouteCore.RoutePoint

/**
 * The app's ORMLite database.
 */
class AppDatabaseHelper private constructor(val context: Context) :
    OrmLiteSqliteOpenHelper(context, "zalletra.db", null, 1) {

    /**
     * Created on first access and kept for this helper's lifetime; a new helper from getHelper
     * builds its own DAO.
     */
    val configurationDao: Dao<Configuration, Int> by lazy { getDao<Dao<Configuration, Int>, Configuration>(Configuration::class.java) }

    override fun onCreate(database: SQLiteDatabase, connectionSource: ConnectionSource) {
        TABLES.forEach { TableUtils.createTable(connectionSource, it) }
    }

    /**
     * Each table is dropped with ignoreErrors true, so a missing table does not stop the loop, and
     * then every table is recreated through onCreate.
     */
    override fun onUpgrade(database: SQLiteDatabase, connectionSource: ConnectionSource, oldVersion: Int, newVersion: Int) {
        @Suppress("UNCHECKED_CAST")
        TABLES.forEach { TableUtils.dropTable<Any, Any>(connectionSource, it as Class<Any>, true) }
        onCreate(database, connectionSource)
    }

    companion object {
        /**
         * Only classes listed here get a table in onCreate or are dropped and cleared by onUpgrade
         * and clearTables.
         */
        private val TABLES = listOf(
            Route::class.java,
            Point::class.java,
            RoutePoint::class.java,
            Event::class.java,
            NearByPoint::class.java,
            RatingPoints::class.java,
            Configuration::class.java
        )

        private var helper: AppDatabaseHelper? = null

        /** Empties every table: the current app's stored data. */
        @JvmStatic
        fun clearTables() = TABLES.forEach { TableUtils.clearTable(getHelper().connectionSource, it) }

        /** One helper for the application's context (a new Application gets a new one). */
        @JvmStatic
        @Synchronized
        fun getHelper(): AppDatabaseHelper {
            val context = CFApp.storedContext
            // The comparison is by identity, so any context object other than the stored one gets
            // a fresh helper, which then replaces the stored one.
            return helper?.takeIf { it.context === context }
                ?: AppDatabaseHelper(context).also { helper = it }
        }
    }
}
