/*
 * Shows a localized sentence in which the terms-of-use and privacy-policy link texts become
 * tappable, underlined spans. show looks up both link strings, wraps each in a span that stamps
 * the tapped widget's tag with its link text, and applies the spans by locating that text inside
 * the localized sentence. A single listener set through setButtonClickListener handles both links
 * and tells them apart by the tag. Colour setters change the text view's plain and link colours.
 */
package com.callalin.platform.ui.auth.loginselector.view

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorInt

import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIRelativeLayout
import com.callalin.platform.ui.util.NUILocaleManager

class NUITermsPrivacyPolicyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NUIRelativeLayout(context, attrs, defStyleAttr) {
    /**
     * Pairs the link text to search for in the sentence with the span to attach at that spot.
     */
    class NXClickableSpan(var content: String, var clickableSpan: ClickableSpan)

    private var termsAndPrivacyPolicyTextView: TextView? = null
    /**
     * Looked up when a link is tapped rather than when spans are built, so it can be set before or
     * after show.
     */
    internal var linkClickListener: OnClickListener? = null

    override fun initView() {
        termsAndPrivacyPolicyTextView = findViewById(R.id.tvTermsAndPrivacyPolicyLink)
    }

    fun show() {
        // Returns early when this view and its ancestors are already visible; otherwise the text
        // and spans are rebuilt before the view is made visible.
        if (isShown) return

        val clickableSpanList: MutableList<NXClickableSpan> = ArrayList()

        val tou = NUILocaleManager.localizedContext(context).getString(R.string.npres_auth_arena_terms_of_use_link)
        val ppt = NUILocaleManager.localizedContext(context).getString(R.string.npres_auth_arena_privacy_policy_link)
        clickableSpanList.add(NXClickableSpan(tou, object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The tapped widget is the text view, so its tag ends up holding the last link
                // text tapped, which the listener reads to tell which link was chosen.
                widget.tag = tou
                linkClickListener?.onClick(widget)
            }
        }))
        clickableSpanList.add(NXClickableSpan(ppt, object : ClickableSpan() {
            override fun onClick(widget: View) {
                widget.tag = ppt
                linkClickListener?.onClick(widget)
            }
        }))

        termsAndPrivacyPolicyTextView?.let {
            it.isClickable = true
            // Hides the highlight colour that would otherwise show behind a tapped link.
            it.highlightColor = Color.TRANSPARENT
            val text =
                NUILocaleManager.localizedContext(it.context)
                    .getString(R.string.npres_auth_arena_terms_privacy_policy_text)
            it.text = makeSpannable(text, clickableSpanList)
            // Needed for taps on the text to reach the ClickableSpan handlers.
            it.movementMethod = LinkMovementMethod.getInstance()
        }

        visibility = VISIBLE
    }

    /**
     * TermsPrivacyPolicy 링크를 눌렀을 때 호출될 리스너를 지정합니다.
     *
     * @param listener - 링크에 대한 리스너
     */
    fun setButtonClickListener(listener: OnClickListener?) {
        linkClickListener = listener
    }

    /**
     * 텍스트 컬러를 설정합니다.
     *
     * @param isUseMTheme - true|  toy_theme_light_onSurface 값으로 텍스트를 설정합니다.<br></br>
     * false|  toy_theme_dark_onSurface 값으로 텍스트를 설정합니다.<br></br>
     */
    fun setTextColorByUI(isUseMTheme: Boolean) {
        val textcolor =
            if (isUseMTheme) resources.getColor(R.color.toy_theme_light_onSurface) else resources.getColor(R.color.toy_theme_dark_onSurface)
        setTextColor(textcolor)
    }

    /**
     * 텍스트 컬러를 설정합니다.
     *
     * @param textcolor - 텍스트에 반영할 색상
     */
    fun setTextColor(@ColorInt textcolor: Int) {
        termsAndPrivacyPolicyTextView?.let {
            it.setTextColor(textcolor)
            it.setLinkTextColor(textcolor)
        }
    }

    /**
     * Each link text is found by its first occurrence, and three spans cover the same range; for
     * example, in "Read Terms" with link "Terms", start is 5 and the range is 5 to 10.
     */
    private fun makeSpannable(text: String, clickableSpanList: List<NXClickableSpan>): Spannable {
        val spannableString: Spannable = SpannableString(text)
        for (clickableSpan in clickableSpanList) {
            val content = clickableSpan.content
            val startIndexOfLink: Int = text.indexOf(content)
            // Inclusive-exclusive means text inserted at the range start joins the span, while
            // text inserted at its end does not.
            spannableString.setSpan(
                clickableSpan.clickableSpan, startIndexOfLink,
                startIndexOfLink + content.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                UnderlineSpan(), startIndexOfLink,
                startIndexOfLink + content.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )

            // Colours each link range with a fixed colour that setTextColor does not change.
            spannableString.setSpan(
                ForegroundColorSpan(Color.parseColor("#000000")), startIndexOfLink,
                startIndexOfLink + content.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        return spannableString
    }
}
