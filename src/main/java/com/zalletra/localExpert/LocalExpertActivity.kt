/*
 * An AppCompatActivity subclass that adds no members of its own.
 */
package com.zalletra.localExpert

import androidx.appcompat.app.AppCompatActivity

class LocalExpertActivity : AppCompatActivity()
