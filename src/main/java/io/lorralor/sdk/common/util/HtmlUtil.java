/*
 * Turns HTML strings into styled Spanned text and can put that text on a TextView with links made
 * clickable. On API 24 and later the string is first rewritten by getFormattedHTML, so p, ul, ol
 * and li become div, unordered, ordered and list tags. Html.fromHtml then passes those tags to a
 * TagHandler. On older versions the raw string is parsed with the default flags. Both public entry
 * points share this version branch.
 */
package io.lorralor.sdk.common.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import androidx.annotation.Nullable;

import kotlin.text.Regex;

public final class HtmlUtil {
    public static final HtmlUtil INSTANCE = new HtmlUtil();

    private HtmlUtil() {
    }

    /**
     * The link mask, movement method and clickable flag are set before the null check, so a null
     * string still sets up the view for links but leaves its current text in place.
     */
    public static final void setHTMLString(@Nullable TextView textView, @Nullable String contents) {
        if (textView != null) {
            textView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setClickable(true);

            if(contents == null) return;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Compact mode puts a single line break between block elements instead of blank
                // lines.
                textView.setText(Html.fromHtml(HtmlUtil.INSTANCE.getFormattedHTML(contents), Html.FROM_HTML_MODE_COMPACT, null, new TagHandler()));
            } else {
                textView.setText(Html.fromHtml(contents));
            }
        }
    }

    @Nullable
    public final Spanned getHTMLTextFromText(@Nullable String contents) {
        if (contents != null) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    Html.fromHtml(HtmlUtil.INSTANCE.getFormattedHTML(contents), Html.FROM_HTML_MODE_COMPACT, null, new TagHandler()) :
                    Html.fromHtml(contents);
        }

        // A null input gives null rather than an empty Spanned.
        return null;
    }

    // Rewrites block and list tags into custom tags handled by TagHandler
    @Nullable
    private String getFormattedHTML(@Nullable String contents) {
        // Replacements run innermost first, starting with p, and all are case-insensitive:
        // "<UL><li>a</li></UL>" becomes "<unordered><list>a</list></unordered>". The \b after p
        // and li keeps tags such as <pre> or <link> unchanged.
        if(contents != null)
            return new Regex("(?i)</li>").replace(
                    new Regex("(?i)<li\\b[^>]*>").replace(
                            new Regex("(?i)</ol>").replace(
                                    new Regex("(?i)<ol[^>]*>").replace(
                                            new Regex("(?i)</ul>").replace(
                                                    new Regex("(?i)<ul[^>]*>").replace(
                                                            new Regex("(?i)</p>").replace(
                                                                    new Regex("(?i)<p\\b[^>]*>").replace(contents, "<div>"), "</div>"
                                                            ), "<unordered>"
                                                    ), "</unordered>"
                                            ), "<ordered>"
                                    ), "</ordered>"
                            ), "<list>"
                    ), "</list>"
            );
        return null;
    }
}
