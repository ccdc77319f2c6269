/*
 * Parses the reservation once in onCreate and builds the whole layout in code: a translated title,
 * a details text and an OK button.
 */
package com.zalletra.checkinbguest.Popups

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.carlosefonseca.common.extensions.dp
import com.zalletra.app.t
import com.zalletra.checkinbguest.Apis.createGson
import com.zalletra.checkinbguest.Objects.ReservationBGuestObject

/**
 * Shows the reservation passed as JSON in RESERVATION_OBJECT (a ReservationBGuestObject); the
 * button closes it. Missing JSON shows only the title.
 */
class ConfirmCheckinBGuestPopup : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Gson gives null for a null string, so a missing extra and an answer without a
        // reservation both leave reservation null.
        val reservation = createGson().fromJson(intent.getStringExtra("RESERVATION_OBJECT"), ReservationBGuestObject::class.java)?.reservation

        val padding = 16.dp()
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(TextView(this@ConfirmCheckinBGuestPopup).apply { text = t("checkin_online_shortcut") })
            addView(TextView(this@ConfirmCheckinBGuestPopup).apply {
                // Each present field gets its own line. Name and last name share a line, which is
                // dropped when both are null. For example, number A12, name Ana, no last name and
                // no email gives A12, then Ana.
                text = listOfNotNull(
                    reservation?.number,
                    listOfNotNull(reservation?.name, reservation?.lastName).joinToString(" ").ifEmpty { null },
                    reservation?.email
                ).joinToString("\n")
            })
            addView(AppCompatButton(this@ConfirmCheckinBGuestPopup).apply {
                setText(android.R.string.ok)
                setOnClickListener { finish() }
            })
        })
    }

}
