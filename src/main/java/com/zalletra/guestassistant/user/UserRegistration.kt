package com.zalletra.guestassistant.user

/** The body of a user registration (POST users). */
data class UserRegistration(
        val name: String,
        val email: String,
        val phone: String,
        val locator: String,
        val surname: String
)

fun createUser(name: String, email: String, phone: String, locator: String = "", surname: String = "") =
        UserRegistration(name, email, phone, locator, surname)
