/*
 * The three kinds of view a ScreenView can have.
 */
package com.zalletra.screens.model

enum class ViewType { OUTLET, MAP, WEBVIEW }
