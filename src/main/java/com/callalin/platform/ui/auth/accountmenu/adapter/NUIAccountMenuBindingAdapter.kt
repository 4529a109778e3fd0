/*
 * Provides data-binding adapters for an account menu: they turn an integer login type, the
 * session's display name and a flag for whether the account is bound to beanfun into an icon, a
 * message with a bolded part, and button visibility. Every lookup first converts the integer to
 * the login-type enum or compares it with an enum value, and unlisted types fall back to -1 or an
 * empty string. setLoginTypeText builds its text from getNameFromLoginType and
 * getUserNameAsLoginTypeText, using strings read from the localized context. Both visibility
 * adapters read only the bind flag and, for the change button, whether the type is guest.
 */
package com.callalin.platform.ui.auth.accountmenu.adapter

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.BindingAdapter
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core_ktx.auth.NXPLoginType as NXToyLoginType
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.extensions.toBoldSpannableString
import com.callalin.platform.ui.R
import com.callalin.platform.ui.util.NUILocaleManager

/**
 * Resource ids are positive, so the check skips the -1 from loginIconType; in that case the view
 * keeps whatever image it already showed.
 */
@BindingAdapter("gamaniaLoginType")
fun setLoginTypeIcon(imageView: ImageView, loginType: Int) {
    val iconResId = loginIconType(loginType)
    if (iconResId > 0) {
        imageView.setImageResource(iconResId)
    }
}

// Returns -1 when the login type has no icon
fun loginIconType(loginType: Int): Int {
    // Kakao, MapleId and PlayPark have labels in getNameFromLoginType but no icon here, so they
    // reach the -1 branch.
    return when (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
        NXToyLoginType.LoginTypeFaceBook -> R.drawable.ic_account_facebook
        NXToyLoginType.LoginTypeGoogle -> R.drawable.ic_account_google
        NXToyLoginType.LoginTypeTwitter -> R.drawable.ic_account_x
        NXToyLoginType.LoginTypeNXCom, NXToyLoginType.LoginTypeNXNet, NXToyLoginType.LoginTypeNXArena, NXToyLoginType.LoginTypeNXJapan -> R.drawable.ic_account_nexon
        NXToyLoginType.LoginTypeNaver, NXToyLoginType.LoginTypeNaverChannel -> R.drawable.ic_account_naver
        NXToyLoginType.LoginTypeEmail -> R.drawable.ic_account_email
        NXToyLoginType.LoginTypeGuest, NXToyLoginType.LoginTypePlayNow -> R.drawable.ic_account_guest
        NXToyLoginType.LoginTypeGameCenter -> R.drawable.ic_account_playgame
        NXToyLoginType.LoginTypeApple -> R.drawable.ic_account_apple
        NXToyLoginType.LoginTypeLine -> R.drawable.ic_account_line
        NXToyLoginType.LoginTypeBeanfun -> R.drawable.ic_account_gamania
        else -> -1
    }
}

/**
 * Set Login Type Text from Binding Adapter
 */
@BindingAdapter(requireAll = true, value = ["gamaniaLoginType", "isBindBeanfunAccount"])
fun setLoginTypeText(textView: TextView, loginType: Int, isBindBeanfunAccount: Boolean) {
    // Every string in this adapter is read from this context rather than directly from the view's
    // own context.
    val context = NUILocaleManager.localizedContext(textView.context)

    // The guest case compares the raw integer with the enum's value, and it ignores
    // isBindBeanfunAccount.
    if (loginType == NXToyLoginType.LoginTypeGuest.value) {
        val username = getNameFromLoginType(context, loginType)
        // The guest label fills the template's placeholder, and the separate guest line is
        // appended after a newline.
        val descriptionTemplate = String.format(context.getString(R.string.npres_account_menu_desc), username)
        val guestName = context.getString(R.string.npres_account_menu_desc_guset)
        val descriptionText = "$descriptionTemplate\n$guestName"
        // The bold range runs from the first '[' to the first ']' of the template. Because the
        // template starts the combined text, these indices are also valid there. A template
        // without brackets gives -1 for both, which is passed on unchanged.
        val startIndex = descriptionTemplate.indexOf("[")
        val endIndex = descriptionTemplate.indexOf("]")
        textView.text = descriptionText.toBoldSpannableString(startIndex, endIndex)
    } else {
        if (loginType == NXToyLoginType.LoginTypeBeanfun.value) {
            // A null display name becomes empty, which the existing note says leads to an empty
            // range.
            val beanfunUserName = NXToySessionManager.getInstance().session.displayName ?: ""
            // Converting the beanfun value selects the beanfun message, so the name is placed by
            // that format string.
            val displayText = getUserNameAsLoginTypeText(context, NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType), beanfunUserName)
            // The range covers the first place the beanfun name appears in the formatted message.
            // The end is inclusive; an empty name gives an empty range.
            val startIndex = displayText.indexOf(beanfunUserName)
            val endIndex = startIndex + beanfunUserName.length - 1
            textView.text = displayText.toBoldSpannableString(startIndex, endIndex)
        } else {
            val displayName = NXToySessionManager.getInstance().session.displayName ?: ""
            // When the account is bound, the name is the whole first line and the bind message
            // names the provider's label. Otherwise the per-type login message wraps the name.
            val displayText = if (isBindBeanfunAccount) {
                val bindName = getNameFromLoginType(context, loginType)
                "$displayName\n${String.format(context.getString(R.string.npres_account_already_bind_to_beanfun), bindName)}"
            } else {
                getUserNameAsLoginTypeText(context, NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType), displayName)
            }
            // indexOf finds the first match. With displayName "Alex" and text "Alex\n…", the range
            // is 0 to 3 (end inclusive). An empty displayName gives an empty range.
            val startIndex = displayText.indexOf(displayName)
            val endIndex = startIndex + displayName.length - 1
            textView.text = displayText.toBoldSpannableString(startIndex, endIndex)
        }
    }
}

/**
 * Get Name from Login Type
 */
fun getNameFromLoginType(localizedContext: Context, loginType: Int): String {
    // Types not listed, such as PlayNow and MapleEurope, give an empty label, so a bound account
    // of those types shows an empty provider name in the bind message.
    return when (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
        NXToyLoginType.LoginTypeFaceBook -> localizedContext.getString(R.string.nplogin_type_facebook_btn)
        NXToyLoginType.LoginTypeGoogle -> localizedContext.getString(R.string.nplogin_type_gplus_btn)
        NXToyLoginType.LoginTypeTwitter -> localizedContext.getString(R.string.nplogin_type_twitter_btn)
        NXToyLoginType.LoginTypeNXCom, NXToyLoginType.LoginTypeNXNet, NXToyLoginType.LoginTypeNXArena, NXToyLoginType.LoginTypeNXJapan -> localizedContext.getString(R.string.nplogin_type_nexon_btn)
        NXToyLoginType.LoginTypeNaver, NXToyLoginType.LoginTypeNaverChannel -> localizedContext.getString(R.string.nplogin_type_naver_btn)
        NXToyLoginType.LoginTypeEmail -> localizedContext.getString(R.string.nplogin_type_email_btn)
        NXToyLoginType.LoginTypeGuest -> localizedContext.getString(R.string.nplogin_type_guest_btn)
        NXToyLoginType.LoginTypeGameCenter -> localizedContext.getString(R.string.nplogin_type_gamecenter_btn)
        NXToyLoginType.LoginTypeApple -> localizedContext.getString(R.string.nplogin_type_apple_signin_btn)
        NXToyLoginType.LoginTypeLine -> localizedContext.getString(R.string.nplogin_type_line_btn)
        NXToyLoginType.LoginTypeBeanfun -> localizedContext.getString(R.string.nplogin_type_beanfun_btn)
        NXToyLoginType.LoginTypeKakao -> localizedContext.getString(R.string.nplogin_type_kakao_btn)
        NXToyLoginType.LoginTypeMapleId -> localizedContext.getString(R.string.nplogin_type_mapleid_btn)
        NXToyLoginType.LoginTypePlayPark -> localizedContext.getString(R.string.nplogin_type_playpark_btn)
        else -> ""
    }
}

/**
 * This takes the enum rather than the integer, so callers convert first. Unlisted types return an
 * empty string, and the guest message does not use userName at all.
 */
fun getUserNameAsLoginTypeText(localizedContext: Context, loginType: NXToyLoginType, userName: String): String {
    return when (loginType) {
        NXToyLoginType.LoginTypeMapleEurope -> {
            String.format(localizedContext.getString(R.string.nplogin_login_text_msg_mapleuniverse), userName)
        }
        NXToyLoginType.LoginTypeFaceBook -> {
            String.format(localizedContext.getString(R.string.nplogin_login_text_msg_facebook), userName)
        }
        NXToyLoginType.LoginTypeTwitter -> {
            String.format(localizedContext.getString(R.string.nplogin_login_text_msg_twitter), userName)
        }
        NXToyLoginType.LoginTypeGoogle -> {
            String.format(localizedContext.getString(R.string.nplogin_login_text_msg_google), userName)
        }
        NXToyLoginType.LoginTypeEmail -> {
            String.format(localizedContext.getString(R.string.nplogin_login_text_msg_email), userName)
        }
        NXToyLoginType.LoginTypeNaver, NXToyLoginType.LoginTypeNaverChannel -> {
            String.format(localizedContext.getString(R.string.nplogin_login_text_msg_naver), userName)
        }
        NXToyLoginType.LoginTypePlayNow -> {
            String.format(localizedContext.getString(R.string.nplogin_login_text_msg_playnow), userName)
        }
        NXToyLoginType.LoginTypeGameCenter -> {
            String.format(localizedContext.getString(R.string.nplogin_login_text_msg_gamecenter), userName)
        }
        NXToyLoginType.LoginTypeGuest -> {
            localizedContext.getString(R.string.nplogin_login_text_msg_guest)
        }
        NXToyLoginType.LoginTypeNXArena -> {
            val preference = NXToyCommonPreferenceController.getInstance()
            // The Japanese Arena message is used only when the region flag is set and the initial
            // country is exactly "JP". Any other case, including a null country, falls back to the
            // same message as NXCom.
            if (preference.useArenaCSByRegion && "JP" == preference.initialCountry) {
                String.format(localizedContext.getString(R.string.nplogin_login_text_msg_arena_jp), userName)
            } else {
                String.format(localizedContext.getString(R.string.nplogin_login_text_msg_nxcom), userName)
            }
        }
        // PlayNowNexonUid shares this message but has neither an icon nor a label in the two
        // mappings above.
        NXToyLoginType.LoginTypeNXCom, NXToyLoginType.LoginTypeNXNet, NXToyLoginType.LoginTypePlayNowNexonUid -> {
            String.format(localizedContext.getString(R.string.nplogin_login_text_msg_nxcom), userName)
        }
        NXToyLoginType.LoginTypeApple -> {
            String.format(localizedContext.getString(R.string.nplogin_login_text_msg_apple), userName)
        }
        NXToyLoginType.LoginTypeLine -> {
            String.format(localizedContext.getString(R.string.nplogin_login_text_msg_line), userName)
        }
        NXToyLoginType.LoginTypeBeanfun -> {
            String.format(localizedContext.getString(R.string.nplogin_login_text_msg_beanfun), userName)
        }
        else -> ""
    }
}

/**
 * Set Link Account Button Visibility
 */
@BindingAdapter(requireAll = true, value = ["gamaniaLinkAccountButtonVisibility", "isBindBeanfunAccount"])
fun setLinkAccountButtonVisibility(button: Button, loginType: Int, isBindBeanfunAccount: Boolean) {
    // Visibility depends only on the bind flag: the link button is hidden once the account is
    // bound to beanfun.
    button.visibility = if (isBindBeanfunAccount) View.GONE else View.VISIBLE
}

/**
 * Set Change Account Button Visibility
 */
@BindingAdapter(requireAll = true, value = ["gamaniaChangeAccountButtonVisibility", "isBindBeanfunAccount"])
fun setChangeAccountButtonVisibility(button: Button, loginType: Int, isBindBeanfunAccount: Boolean) {
    // A guest sees the change-account button only after binding to beanfun. For example, guest
    // with false gives GONE. Every other type always shows it, whatever the flag.
    if (loginType == NXToyLoginType.LoginTypeGuest.value) {
        button.visibility = if (isBindBeanfunAccount) View.VISIBLE else View.GONE
    } else {
        button.visibility = View.VISIBLE
    }
}
