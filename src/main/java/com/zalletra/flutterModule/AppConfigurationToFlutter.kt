package com.zalletra.flutterModule

/**
 * The entity's configuration as FlutterIntegration.refreshConfig sends it to Dart, serialised
 * with Gson under these names.
 */
data class AppConfigurationToFlutter(
        val idEntity: Int,
        val entityCurrency: String?,
        val backendNonius: String?,
        val language: String,
        val tenant: String?,
        val entityName: String,
        val userToken: String?,
        val appId: Long,
        val translation: Map<String, String>,
        val mySightUrl: String,
        val favColor: String,
        val primColor: String,
        val contPrim: String,
        val background: String,
        val contSec: String,
        val secondary: String,
        val pressReaderConfiguration: Any?,
        val membership: Any?,
        val entityLocation: String?,
        val unitSystem: String,
        val additionalConfigs: Any?,
        val useWaze: Boolean,
        val useCabify: Boolean,
        val useCityMapper: Boolean,
        val useUber: Boolean,
        val useBackendNonius: Boolean?,
        val useTwentyFourHoursClock: Boolean,
        val userId: Long,
        val billItemHastime: Boolean,
        val hasExpressCheckout: Boolean?,
        val useTransactionsOnExpressCheckOut: Boolean?,
        val contacts: List<Contact>,
        val airportsPrioritized: List<Any>?,
        val posVersion: String?
)
