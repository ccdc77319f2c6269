/*
 * Kinds of configured screen; Unknown is AppScreen's default type.
 */
package com.zalletra.screens.model

enum class ScreenType {
    PLACES, COLLECTIONS, EVENTS, LOCAL_EXPERT, NEWS, FLIGHTS, WEATHER, GROUPMEMBERS, Other, ENTITY, ENTITIES_BY_CITY, HOTEL, Unknown
}
