/*
 * Groups the request payloads of one stamp service into two families under a sealed interface, one
 * wrapped by Sdk and one by Server. Each payload is an immutable data class that implements the
 * SdkApi or ServerApi marker interface. The type parameter T keeps the concrete payload type on
 * api, so a caller can match on the wrapper and still read that payload's fields without a cast.
 * Every payload carries a ticket string alongside its call-specific fields.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp

sealed interface NXPStampApi<T> {
	val api: T

	/**
	 * The bound T : SdkApi lets this wrapper hold only SdkApi payloads.
	 */
	class Sdk<T : SdkApi>(override val api: T) : NXPStampApi<T>
	interface SdkApi {
		data class Enter(
			val ticket: String,
			val marketType: String,
			val clientId: String,
			val packageName: String,
		) : SdkApi

		/**
		 * Has the same fields as SubscriptionIssue, plus a nullable inflowPath and an Int
		 * quantity; nothing here checks the range of quantity.
		 */
		data class Issue(
			val ticket: String,
			val clientId: String,
			val packageName: String,
			val userId: String,
			val userType: String,
			val marketType: String,
			val productId: String,
			val issueType: String,
			val gameMeta: String,
			val servicePayload: String,
			val stampPayload: String,
			val inflowPath: String?,
			val quantity: Int,
		) : SdkApi

		data class StampStatus(
			val ticket: String,
			val stampId: String,
		) : SdkApi

		data class Purchase(
			val ticket: String,
			val stampId: String,
			val purchaseData: String,
		) : SdkApi

		data class CheckCountry(
			val ticket: String,
			val clientId: String,
			val userId: String,
			val itemCode: String,
		) : SdkApi

		data class Restore(
			val ticket: String,
			val userId: String,
			val userType: String,
			val marketType: String,
		) : SdkApi

		data class PurchaseHistories(
			val ticket: String,
			val guid: String,
		) : SdkApi

		data class Subscriptions(
			val ticket: String,
			val userId: String,
		) : SdkApi

		data class SubscriptionIssue(
			val ticket: String,
			val clientId: String,
			val packageName: String,
			val userId: String,
			val userType: String,
			val marketType: String,
			val productId: String,
			val issueType: String,
			val gameMeta: String,
			val servicePayload: String,
			val stampPayload: String,
		) : SdkApi

		data class SubscriptionLink(
			val ticket: String,
			val subscriptionId: String,
			val purchaseData: String,
		) : SdkApi

		data class Product(
			val ticket: String,
			val marketType: String,
			val productId: String,
		) : SdkApi

		data class MarketProducts(
			val ticket: String,
			val marketType: String,
			val clientId: String,
			val pids: String,
			val deviceCountry: String,
			val marketCountry: String,
		) : SdkApi
	}

	/**
	 * Is the server-side counterpart of Sdk; Finish is the only ServerApi payload declared in this
	 * file.
	 */
	class Server<T : ServerApi>(override val api: T) : NXPStampApi<T>
	interface ServerApi {
		data class Finish(
			val ticket: String,
			val stampToken: String,
		) : ServerApi
	}
}
