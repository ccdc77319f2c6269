package com.zalletra.services

/**
 * The hotel or venue an app belongs to, as the server's entity JSON gives it.
 */
class Entity(
    val id: Int = 0,
    val name: String = "",
    val contacts: List<Contact> = emptyList(),
    val isWazeActive: Boolean = false,
    val isCabifyActive: Boolean = false,
    val isCityMapperActive: Boolean = false,
    val isUberActive: Boolean = false,
    val memberChangeLabel: String? = null,
    val memberChangeConfirmationLabel: String? = null
) {
    fun getContact(type: Contact.Type): Contact? = contacts.firstOrNull { it.type == type }
}

class Contact(
    val id: Int = 0,
    val contact: String = "",
    val descriptionCode: String? = null,
    val refCode: String? = null,
    val type: Type? = null
) {
    enum class Type { Coordinates, Phone, Email }
}
