/*
 * Helpers for the sign-up form: a connectivity check with its alert, reading and encrypting the
 * typed fields, an error bubble and validation. The validator's password check reverses the
 * encryption's layout. It decodes the Base64 output and subtracts the IV length to get the
 * password's byte count. convertToEncryptedPassword and isValidPassword must therefore agree on
 * IV_LENGTH and on putting the IV first.
 */
package kr.co.callalin.toy.android.ui.auth.arena.migration.fragment

import android.content.Context
import android.net.ConnectivityManager
import android.util.Base64
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.callalin.platform.ui.common.NUIAlertDialog
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** Strips every space, as typed input may hold them. */
internal fun String.removeSpaces(): String = filterNot { it.isWhitespace() }

/** The network check of the sign-up screen, and its alert. */
internal object NUINetworkUtils {
    /**
     * A missing ConnectivityManager or no active network both yield false through the safe calls.
     */
    @Suppress("DEPRECATION")
    fun isNetworkConnected(context: Context): Boolean =
        context.getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo?.isConnected == true

    /** Shows message in alertDialog, or in a new alert over binding's screen. */
    fun showNetworkErrorAlert(alertDialog: NUIAlertDialog?, binding: ViewDataBinding?, message: String, onDismiss: () -> Unit) {
        // With no dialog given and no binding or root context, the function returns without
        // showing anything, so onDismiss is never called.
        val alert = alertDialog ?: NUIAlertDialog(binding?.root?.context ?: return)
        alert.setMessage(message)
        alert.setOnDismissListener { onDismiss() }
        alert.show()
    }
}

/**
 * The sign-up fields' input: the email as typed, without spaces; the password encrypted for the
 * sign-in service (AES/CTR, so its length stays that of the password, after a 16-byte IV).
 */
internal object NUIEditTextUtils {
    /** The service's key; the real one is not in the code. */
    private const val PASSWORD_KEY = "ARENA_SIGN_UP_PASSWORD_KEY_PLACEHOLDER"
    /**
     * Number of random IV bytes placed before the ciphertext; isValidPassword subtracts it to
     * recover the password's length.
     */
    const val IV_LENGTH = 16

    /**
     * trim drops only leading and trailing whitespace, so inner spaces stay, and nothing is
     * encrypted here.
     */
    fun convertToEncryptedEmail(editText: EditText): String = editText.text.toString().trim()

    fun convertToEncryptedPassword(editText: EditText): String {
        val password = editText.text.toString()
        // An empty password gives an empty string, which isValidPassword then rejects.
        if (password.isEmpty()) return ""
        // A fresh random IV on every call means the same password encrypts differently each time.
        val iv = ByteArray(IV_LENGTH).also { SecureRandom().nextBytes(it) }
        // SHA-256 turns the key string into 32 bytes, which makes this AES-256.
        val key = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(PASSWORD_KEY.toByteArray()), "AES")
        val cipher = Cipher.getInstance("AES/CTR/NoPadding").apply { init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv)) }
        // The output is Base64 of the IV followed by the ciphertext. CTR with no padding keeps the
        // ciphertext as long as the UTF-8 password. For example, 10 ASCII characters give 16 + 10
        // = 26 bytes, which is 36 Base64 characters.
        return Base64.encodeToString(iv + cipher.doFinal(password.toByteArray()), Base64.NO_WRAP)
    }

    /** Shows message in a bubble under anchorView. */
    fun showErrorTooltip(anchorView: View, message: String) {
        val text = TextView(anchorView.context).apply {
            this.text = message
            // In Kotlin these hex literals exceed Int's range and are Longs, so toInt() is needed
            // to pass them as ARGB ints.
            setBackgroundColor(0xFFB3261E.toInt())
            setTextColor(0xFFFFFFFF.toInt())
            // The padding values are raw pixels.
            setPadding(16, 8, 16, 8)
        }
        // The popup is not focusable, so the anchor's window keeps input focus while the bubble
        // shows.
        PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false).apply {
            isOutsideTouchable = true
        }.showAsDropDown(anchorView)
    }
}

/** The sign-up fields' rules: an email's format, and a password of 8 to 20 characters. */
internal class NUIValidator(context: Context) {
    fun isValidEmailFormat(email: String): Result<String> =
        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) Result.success(email)
        else Result.failure(IllegalArgumentException("Not an email address"))

    /** Checks the encrypted password's length, which is the password's. */
    fun isValidPassword(encryptedPassword: String): Result<String> {
        // Bad Base64 counts as length 0 and an empty string as -16, so both fail. A 10-byte
        // password decodes to 26 bytes, and 26 - 16 = 10 passes.
        val length = runCatching { Base64.decode(encryptedPassword, Base64.NO_WRAP).size - NUIEditTextUtils.IV_LENGTH }.getOrDefault(0)
        return if (length in 8..20) Result.success(encryptedPassword)
        else Result.failure(IllegalArgumentException("A password has 8 to 20 characters"))
    }
}
