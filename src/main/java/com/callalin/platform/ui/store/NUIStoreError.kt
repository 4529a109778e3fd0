/*
 * Defines the store's error type and the numeric codes that go with it. NUIStoreError is a
 * Throwable whose message is errorDescription, so it can be thrown and carried as a Result
 * failure. toStoreError turns any failure back into one. The code enums take one hundred-range
 * each: 70xx store setup, 71xx billing flow, 72xx vendor-neutral, 73xx to 75xx one range per
 * vendor enum, and 79xx the inner delivery check.
 */
package com.callalin.platform.ui.store

/**
 * A store error: its code, a message for the user, a detail for the developer, what may solve it
 * and anything the cause carried.
 */
class NUIStoreError(
    val code: Int,
    val errorDescription: String?,
    val errorDetail: String?,
    val solution: String?,
    val extra: Any?,
) : Throwable(errorDescription) {
    /**
     * Lists every field, where the Throwable default would show only the class and the
     * description.
     */
    override fun toString(): String =
        "NUIStoreError(code=$code, message=$errorDescription, detail=$errorDetail, solution=$solution, extra=$extra)"
}

/** A failure as a store error: a store error as it is, any other as the store's unknown error. */
internal fun Throwable.toStoreError(): NUIStoreError = this as? NUIStoreError ?: NUIStoreErrors.unknownError(toString())

/**
 * What holds resources until it is disposed.
 */
interface Disposable {
    // NUIStore.dispose calls this on the current client only when that client implements it.
    fun dispose()
}

/**
 * The 79xx codes are named after the delivery check's own outcomes: a status the check does not
 * accept, and a check stopped early.
 */
enum class NUIStoreInnerErrorCodeConstants(val rawValue: Int) {
    InvalidDeliveryStatus(7901),
    CheckDeliveryForceStop(7902)
}

enum class NUIStoreErrorCodeConstants(val rawValue: Int) {
    InitializeFailed(7001),
    UserSettingFailed(7002),
    LibraryNotFound(7003),
    NotSupport(7004)
}

/**
 * RestoreDeliveryError and RestorePartialDeliveryError share their names with the two restore
 * outcomes NUIBillingHandler tells apart, all failed or some failed.
 */
enum class NUIBillingErrorCodeConstants(val rawValue: Int) {
    InvalidTransactionState(7101),
    ParameterInvalid(7102),
    UnknownOrderState(7103),
    InvalidFailState(7104),
    RestoreDeliveryError(7105),
    RestorePartialDeliveryError(7106),
    RestoreEmptyTransactions(7107),
    PaymentDeliveryError(7108)
}

enum class NUIVendorErrorCodeConstants(val rawValue: Int) {
    PurchaseUserCancel(7201),
    ItemNotConsumed(7202),
    ParameterInvalid(7203),
    Unhandled(7204),
    NotInitialized(7205),
    AnotherInProgress(7206),
    ItemNotOwned(7207),
    EmptyProductIdentifiers(7208),
    UnregisteredProduct(7209),
    NotAvailableToPurchase(7210)
}

enum class NUIGoogleStoreErrorCodeConstants(val rawValue: Int) {
    FeatureNotSupported(7301),
    ServiceDisconnected(7302),
    ServiceUnavailable(7303),
    BillingUnavailable(7304),
    ItemUnavailable(7305),
    DeveloperError(7306),
    Error(7307),
    NetworkError(7308),
    PurchasePendingTransaction(7309)
}

enum class NUIOneStoreErrorCodeConstants(val rawValue: Int) {
    PurchaseFailed(7401),
    ServiceUnavailable(7402),
    BillingUnavailable(7403),
    NeedLogin(7404),
    NeedUpdate(7405),
    SecurityError(7406),
    BlockedApp(7407),
    ItemUnavailable(7408),
    DeveloperError(7409),
    Error(7410),
    NotSupportSandbox(7411),
    DataParsing(7412),
    SignatureVerification(7413),
    IllegalArgument(7414),
    UndefinedCode(7415),
    SignatureNotValidation(7416),
    PaymentModuleUpdateOrInstallFailed(7417),
    ServiceDisconnected(7418),
    FeatureNotSupported(7419),
    ServiceTimeout(7420),
    ClientNotEnabled(7421),
    EmergencyError(7422)
}

enum class NUISamsungStoreErrorCodeConstants(val rawValue: Int) {
    ServiceUnavailable(7501),
    BillingUnavailable(7502),
    ItemUnavailable(7503),
    DeveloperError(7504),
    InitializationError(7505),
    NotSupportCountry(7506),
    NetworkError(7507),
    BlockedSuspiciousTransaction(7508),
    CertificationFailed(7509),
    UnexpectedError(7510),
    DisagreeRuntimePermission(7511)
}
