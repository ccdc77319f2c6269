/*
 * Turns the configured app screens into home menu entries. Each public getter passes the
 * configured screens and a set of allowed types to toHomeMenuItems. toHomeMenuItems orders the
 * screens, drops the unsupported ones and maps the rest through toHomeMenu. toHomeMenu fills each
 * entry from the screen and from stateless helpers that work out the access gates, the default
 * drawable, the launch intent and the Flutter route.
 */
package com.zalletra.home

import android.content.Context
import android.content.Intent
import androidx.annotation.DrawableRes
import com.carlosefonseca.common.utils.UrlUtils
import com.zalletra.R
import com.zalletra.collections.CollectionListActivity
import com.zalletra.content.EntityDetailActivity
import com.zalletra.events.AgendaActivity
import com.zalletra.localExpert.LocalExpertActivity
import com.zalletra.news.FlightsIntegration
import com.zalletra.news.NewsIntegration
import com.zalletra.places.PlacesActivity
import com.zalletra.screens.GenericActivity
import com.zalletra.screens.model.AppScreen
import com.zalletra.screens.model.ScreenType
import com.zalletra.screens.model.ViewType
import com.zalletra.services.Configuration
import com.zalletra.services.ConfigurationManager
import java.util.EnumSet

/**
 * The default config uses !!, so it throws NullPointerException when ConfigurationManager returns
 * no configuration unless a config is passed in.
 */
class HomeMenuItemBuilder(
    val context: Context,
    val config: Configuration = ConfigurationManager.getConfiguration()!!
) {

    /**
     * These are the types that get() keeps. ENTITY is the only type in newSupportedScreenTypes
     * that is missing here, so entity screens never reach the plain menu.
     */
    private val supportedScreenTypes = EnumSet.of(
        ScreenType.PLACES, ScreenType.COLLECTIONS, ScreenType.EVENTS, ScreenType.LOCAL_EXPERT, ScreenType.NEWS, ScreenType.FLIGHTS, ScreenType.WEATHER, ScreenType.GROUPMEMBERS, ScreenType.Other
    )

    private val newSupportedScreenTypes: EnumSet<ScreenType> = EnumSet.of(
        ScreenType.ENTITY,
        ScreenType.PLACES, ScreenType.COLLECTIONS, ScreenType.EVENTS, ScreenType.LOCAL_EXPERT, ScreenType.NEWS, ScreenType.FLIGHTS, ScreenType.WEATHER, ScreenType.GROUPMEMBERS, ScreenType.Other
    )

    fun get(): List<HomeMenuItem> = toHomeMenuItems(config.screens, supportedScreenTypes, context)
    /**
     * This runs the same pipeline as get() but keeps entity screens. Those entries get an
     * EntityDetailActivity intent and the tab-aware access gates.
     */
    fun getWithEntities(): List<HomeMenuItem> = toHomeMenuItems(config.screens, newSupportedScreenTypes, context)

    companion object {
        private val TAG = HomeMenuItemBuilder::class.java.simpleName

        // Screens are sorted before filtering, and sortedBy is stable, so equal orders keep their
        // config order. Example: WEATHER(3), HOTEL(1), PLACES(2) filtered by supportedScreenTypes
        // gives [PLACES, WEATHER], because HOTEL is dropped.
        private fun toHomeMenuItems(screens: List<AppScreen>, screenTypes: EnumSet<ScreenType>, context: Context): List<HomeMenuItem> =
            screens
                .sortedBy { it.order }
                .asSequence()
                .filter { it.type in screenTypes }
                .map { toHomeMenu(it, context) }
                .toList()

        private fun toHomeMenu(appScreen: AppScreen, context: Context): HomeMenuItem {
            return HomeMenuItem(
                name = appScreen.name,
                screenType = appScreen.type,
                headerText = appScreen.header,
                headerIcon = appScreen.icon,
                imageUrl = appScreen.image,
                requireStayToOpen = getRequireStayToOpen(appScreen),
                requireReservationToOpen = getRequireReservationToOpen(appScreen),
                imageRes = getDefaultImage(appScreen.type),
                intent = getIntent(appScreen, context),
                flutterRoute = getFlutterRoute(appScreen),
                screenId = appScreen.id
            )
        }

        // An OUTLET first view wins and returns its webViewURL even if a MAP view follows.
        // Otherwise any MAP view gives a route built from the id, so id 42 gives /screen/42. A
        // screen with no views gets null.
        private fun getFlutterRoute(appScreen: AppScreen): String? {
            return when {
                appScreen.views.isNotEmpty() && appScreen.views.first().type == ViewType.OUTLET -> appScreen.views.first().webViewURL
                else -> {
                    if (appScreen.views.isNotEmpty() && appScreen.views.any { view -> view.type == ViewType.MAP }) {
                        "/screen/${appScreen.id}"
                    } else {
                        null
                    }
                }
            }
        }

        // For ENTITY screens only views that activate a tab count, so a gated view without a tab
        // does not lock the entry. Other types are gated by any view. A screen with no views gives
        // false.
        private fun getRequireReservationToOpen(appScreen: AppScreen): Boolean {
            return if (appScreen.type == ScreenType.ENTITY) {
                appScreen.views.any { view -> view.activateTab() && view.requireReservationToOpenWebView() }
            } else {
                appScreen.views.any { view -> view.requireReservationToOpenWebView() }
            }
        }

        private fun getRequireStayToOpen(appScreen: AppScreen): Boolean {
            // The screen-level flag returns true at once, before any view is checked. Otherwise
            // the same tab-aware rule as the reservation gate applies.
            if (appScreen.requireStayToOpen) return true

            return if (appScreen.type == ScreenType.ENTITY) {
                appScreen.views.any { view -> view.activateTab() && view.requireStayToOpenWebView() }
            } else {
                appScreen.views.any { view -> view.requireStayToOpenWebView() }
            }
        }

        private fun getIntent(
            screen: AppScreen,
            context: Context
        ): Intent? {
            // The when has no else, so a new ScreenType fails to compile until it is mapped here.
            // Only non-null results get the SCREEN_ID extra, and putExtra returns that same
            // Intent.
            return when (screen.type) {
                ScreenType.ENTITY -> Intent(context, EntityDetailActivity::class.java)
                ScreenType.PLACES -> Intent(context, PlacesActivity::class.java)
                ScreenType.COLLECTIONS -> Intent(context, CollectionListActivity::class.java)
                ScreenType.EVENTS -> Intent(context, AgendaActivity::class.java)
                ScreenType.LOCAL_EXPERT -> Intent(context, LocalExpertActivity::class.java)
                ScreenType.NEWS -> NewsIntegration.intent(context)
                ScreenType.FLIGHTS -> FlightsIntegration.intent(context)
                ScreenType.WEATHER -> null
                // A browser intent is tried first, and GenericActivity is used when there is none.
                ScreenType.Other -> openInBrowserIntent(screen) ?: Intent(context, GenericActivity::class.java)
                ScreenType.GROUPMEMBERS -> null
                ScreenType.ENTITIES_BY_CITY,
                ScreenType.HOTEL -> null

                ScreenType.Unknown -> null
            }?.putExtra("SCREEN_ID", screen.id)
        }

        // Gives an ACTION_VIEW intent only when the screen has exactly one view, that view is a
        // WEBVIEW, openInBrowser is exactly true and webViewURL is non-null. Zero views or several
        // views give null.
        private fun openInBrowserIntent(screen: AppScreen) =
            screen.views.singleOrNull()
                ?.takeIf { it.type == ViewType.WEBVIEW && it.openInBrowser == true }
                ?.webViewURL
                ?.let {
                    Intent(
                        Intent.ACTION_VIEW,
                        UrlUtils.safelyParseCleanUrl(it)
                    )
                }


        // Only PLACES, COLLECTIONS and EVENTS map to a bundled drawable. Every other type returns
        // null.
        @DrawableRes
        private fun getDefaultImage(type: ScreenType): Int? =
            when (type) {
                ScreenType.PLACES -> R.drawable.pontos_de_interesse
                ScreenType.COLLECTIONS -> R.drawable.rotas
                ScreenType.EVENTS -> R.drawable.eventos
                ScreenType.FLIGHTS -> null
                ScreenType.GROUPMEMBERS -> null
                ScreenType.WEATHER -> null

                //Ignored
                ScreenType.Unknown -> null
                ScreenType.Other -> null
                ScreenType.ENTITY -> null
                ScreenType.NEWS -> null
                ScreenType.HOTEL -> null
                ScreenType.LOCAL_EXPERT -> null
                ScreenType.ENTITIES_BY_CITY -> null
            }

    }
}
