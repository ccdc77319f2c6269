package com.zalletra.app

/** Whether the device is on one of the entity's required Wi-Fi networks. */
enum class ConnectedToRequiredWiFi { Connected, NotConnected, Unknown }
