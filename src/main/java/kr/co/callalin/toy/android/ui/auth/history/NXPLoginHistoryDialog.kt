/*
 * Builds the login-history popup's view. It reads the stored login history and renders it as one
 * line per entry, or as an empty notice when there is none. The confirm button dismisses the
 * dialog. newInstance packs the theme and the alert mode into the arguments.
 */
package kr.co.callalin.toy.android.ui.auth.history

import android.app.Activity
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.callalin.core_ktx.auth.NXPLoginType
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.util.NUILocaleManager
import kr.co.callalin.npaccount.auth.NXToyAuthManager
import java.util.Date

/**
 * The login-history popup: this device's latest logins, each with its login type and time.
 */
class NXPLoginHistoryDialog : NUIDialogBase() {
    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        // requireViewById below throws if the layout lacks either id.
        val view = inflater.inflate(R.layout.nxp_login_history_dialog, container, false)
        // Strings come from the locale-managed context, while date and time formats follow the
        // activity's system settings.
        val localized = NUILocaleManager.localizedContext(activity)
        val history = NXToyAuthManager.getInstance().getLoginHistory()
        view.requireViewById<TextView>(R.id.loginHistoryList).text = if (history.isEmpty()) {
            localized.getString(R.string.np_login_history_empty)
        } else {
            // Each entry becomes one line. A known type shows its enum name minus the LoginType
            // prefix, so LoginTypeX shows as X, and an unknown type shows its number. time is read
            // as epoch milliseconds.
            history.joinToString("\n") { (type, time) ->
                val name = NXPLoginType.valueOrNullOf(type)?.name?.removePrefix("LoginType") ?: type.toString()
                "$name  ${DateFormat.getDateFormat(activity).format(Date(time))} ${DateFormat.getTimeFormat(activity).format(Date(time))}"
            }
        }
        view.requireViewById<Button>(R.id.loginHistoryConfirm).apply {
            text = localized.getString(R.string.confirm)
            setOnClickListener { dismiss() }
        }
        return view
    }

    companion object {
        private const val KEY_ALERT_TYPE = "alertType"

        @JvmStatic
        fun newInstance(activity: Activity, alertType: NXPLoginHistoryAlertType): NXPLoginHistoryDialog =
            NXPLoginHistoryDialog().apply {
                arguments = Bundle().apply {
                    putInt("android:theme", getToyDefaultTheme(activity))
                    putString(KEY_ALERT_TYPE, alertType.name)
                }
            }
    }
}
