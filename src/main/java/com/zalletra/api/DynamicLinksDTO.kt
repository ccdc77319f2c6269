/*
 * Holds a single dynamic link address, returned as url.
 */
package com.zalletra.api

data class DynamicLinksDTO(val url: String)
