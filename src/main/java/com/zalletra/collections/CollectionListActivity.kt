/*
 * An AppCompatActivity subclass that adds no members of its own.
 */
package com.zalletra.collections

import androidx.appcompat.app.AppCompatActivity

class CollectionListActivity : AppCompatActivity()
