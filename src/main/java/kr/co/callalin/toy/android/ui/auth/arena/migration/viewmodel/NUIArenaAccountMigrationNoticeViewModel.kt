/*
 * Fetches the migration notice for the previous account and exposes it, with a loading flag and an
 * error, as observable fields.
 */
package kr.co.callalin.toy.android.ui.auth.arena.migration.viewmodel

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import com.callalin.platform.ui.model.NUIError
import kr.co.callalin.toy.android.ui.auth.arena.migration.NUIMigrationNoticeInfo

/** The migration notice: the previous account's last access and the current account's provider. */
class NUIArenaAccountMigrationNoticeViewModel {
    private val loading = ObservableBoolean(false)
    val error = ObservableField<NUIError>()
    val migrationNoticeInfo = ObservableField<NUIMigrationNoticeInfo>()

    fun isLoading(): ObservableBoolean = loading

    fun fetchMigrationNoticeInfo(prevGuid: String, prevMemberType: Int, providerCode: Int, token: String) {
        val values = mapOf("prevGuid" to prevGuid, "prevMemberType" to prevMemberType, "providerCode" to providerCode, "token" to token)
        // On success the notice is built from the response; a missing email, last access date or
        // URL becomes an empty string. The provider code comes from the caller's argument, not
        // from the answer.
        requestMigration("/notice", values, loading, error) {
            migrationNoticeInfo.set(
                NUIMigrationNoticeInfo(
                    NUIMigrationNoticeInfo.NUICurrentUser(providerCode, it.email.orEmpty()),
                    NUIMigrationNoticeInfo.NUIPrevUser(it.lastAccessDate.orEmpty()),
                    it.noticeUrl.orEmpty()
                )
            )
        }
    }
}
