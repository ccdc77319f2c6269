/*
 * An AppCompatActivity subclass that adds no members of its own.
 */
package com.zalletra.places

import androidx.appcompat.app.AppCompatActivity

class PlacesActivity : AppCompatActivity()
