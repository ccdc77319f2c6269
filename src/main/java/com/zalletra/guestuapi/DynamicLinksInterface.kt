/*
 * Retrofit declarations for two GET endpoints, one for a web view link and one for online
 * check-in. Each returns a DynamicLinksDTO in a Single.
 */
package com.zalletra.guestuapi

import com.zalletra.api.DynamicLinksDTO
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface DynamicLinksInterface {

	/**
	 * Every query parameter defaults to null, and Retrofit omits a query parameter whose value is
	 * null.
	 */
	@GET("dynamic-links/webview")
	fun getDynamicLinkWebView(@Query("EntityId") entityId: Int? = null,
							  @Query("ViewId") viewId: String? = null,
							  @Query("ChatUserId") chatUserId: String? = null,
							  @Query("LanguageCode") languageCode: String? = null
	): Single<DynamicLinksDTO>

	@GET("dynamic-links/check-in-online")
	fun getDynamicLinkOnlineCheckIn(@Query("EntityId") entityId: Int? = null,
									@Query("ReservationNumber") reservationNumber: String? = null,
									@Query("GuestLastName") lastName: String? = null,
									@Query("CheckInDate") checkInDate: String? = null
	): Single<DynamicLinksDTO>

}
