/*
 * Builds the home menu from the configuration that TestApp.start(781) loads and checks each item's
 * names, order, intents, icons, Flutter routes and reservation or stay gates. get is expected to
 * equal getWithEntities without the entity's own item.
 */
package com.zalletra.home

import android.content.Intent
import com.zalletra.R
import com.zalletra.TestApp
import com.zalletra.content.EntityDetailActivity
import com.zalletra.events.AgendaActivity
import com.zalletra.screens.GenericActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeMenuItemBuilderTest {

    @Test
    fun menuOfTheLoadedConfiguration() {
        val splash = TestApp.start(781)
        val all = HomeMenuItemBuilder(splash).getWithEntities()
        assertEquals(listOf("Hotel website", "Events", "Places", "Routes", "Restaurant", "Hotel map", "Hotel Aurora", "Weather", "Room service"), all.map { it.name })
        assertEquals(all.map { it.name } - "Hotel Aurora", HomeMenuItemBuilder(splash).get().map { it.name })
        val items = all.associateBy { it.name }
        // An item with an intent must carry its screenId as SCREEN_ID; if the extra is missing,
        // the -1 default must equal screenId.
        for (item in all) assertEquals(item.screenId, item.intent?.getIntExtra("SCREEN_ID", -1) ?: item.screenId)

        val web = items.getValue("Hotel website").intent!!
        assertEquals(Intent.ACTION_VIEW to "https://www.example.com/aurora", web.action to web.dataString)
        assertEquals(AgendaActivity::class.java.name, items.getValue("Events").intent!!.component!!.className)
        assertEquals(R.drawable.eventos, items.getValue("Events").imageRes)
        assertEquals(GenericActivity::class.java.name, items.getValue("Restaurant").intent!!.component!!.className)
        // Restaurant and Hotel map open Flutter routes, and Room service has none.
        assertEquals(listOf("/outlet/51", "/screen/6", null), listOf("Restaurant", "Hotel map", "Room service").map { items.getValue(it).flutterRoute })
        // Weather is expected to have no intent.
        assertEquals(null, items.getValue("Weather").intent)

        val entity = items.getValue("Hotel Aurora")
        assertEquals(EntityDetailActivity::class.java.name, entity.intent!!.component!!.className)
        // ENTITY counts only active tabs; other screens any view; a screen's own flag wins.
        assertEquals(listOf(true to false, false to true, false to true, false to false),
            listOf(entity, items.getValue("Hotel map"), items.getValue("Room service"), items.getValue("Places"))
                .map { it.requireReservationToOpen to it.requireStayToOpen })
    }
}
