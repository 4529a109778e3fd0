/*
 * Groups the migration notice's data: the current provider code and email (blank by default), the
 * previous account's last access date, and a link.
 */
package kr.co.callalin.toy.android.ui.auth.arena.migration

data class NUIMigrationNoticeInfo(
    val currentUser: NUICurrentUser,
    val prevUser: NUIPrevUser,
    val migrationNoticeLinkUrlString: String
) {
    data class NUICurrentUser(
        val providerCode: Int,
        val email: String = ""
    )

    data class NUIPrevUser(
        val lastAccessDate: String
    )
}
