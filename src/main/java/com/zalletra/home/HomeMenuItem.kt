/*
 * Holds one home menu entry built from a configured screen: its label, type, image, access gates,
 * optional intent and Flutter route, and screen id.
 */
package com.zalletra.home

import android.content.Intent
import androidx.annotation.DrawableRes
import com.carlosefonseca.common.extensions.toClassNameBundleString
import com.zalletra.screens.model.ScreenType

data class HomeMenuItem(
    val name: String,
    val screenType: ScreenType,
    @DrawableRes val imageRes: Int?,
    val imageUrl: String?,
    val requireStayToOpen: Boolean,
    val requireReservationToOpen: Boolean,
    var intent: Intent? = null,
    val headerText: String?,
    val headerIcon: String?,
    val flutterRoute: String? = null,
    val screenId: Int,
) {
    /**
     * Prints only the name, the type and the intent's class and extras; headers and images are
     * left out.
     */
    override fun toString(): String = "HomeMenuItem[$name, $screenType, ${intent?.toClassNameBundleString()}]"
}
