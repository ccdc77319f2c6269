/*
 * An AppCompatActivity subclass that adds no members of its own.
 */
package com.zalletra.content

import androidx.appcompat.app.AppCompatActivity

class EntityDetailActivity : AppCompatActivity()
