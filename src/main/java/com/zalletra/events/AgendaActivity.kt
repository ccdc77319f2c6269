/*
 * An AppCompatActivity subclass that adds no members of its own.
 */
package com.zalletra.events

import androidx.appcompat.app.AppCompatActivity

class AgendaActivity : AppCompatActivity()
