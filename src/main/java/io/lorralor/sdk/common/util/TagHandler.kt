/*
 * Html calls handleTag for each tag it does not know. A stack of list counters turns list items
 * into bullet or numbered lines, and newLine adds line breaks without doubling them. Closing a div
 * or a list ends the current line.
 */
package io.lorralor.sdk.common.util

import android.text.Editable
import android.text.Html
import org.xml.sax.XMLReader

/** Lays out the tags HtmlUtil rewrites: paragraphs, and bullet or numbered list items. */
class TagHandler : Html.TagHandler {
    /**
     * The top of the stack holds the innermost open list. -1 means a bullet list, and a value of 0
     * or more is how many items a numbered list has written. For example, "ordered" pushes 0, the
     * first item pops 0, writes "1. " and pushes 1, and the next item writes "2. ".
     */
    private val lists = ArrayDeque<Int>()

    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        when (tag.lowercase()) {
            "div" -> if (!opening) newLine(output)
            "unordered" -> if (opening) lists.addLast(-1) else { lists.removeLastOrNull(); newLine(output) }
            "ordered" -> if (opening) lists.addLast(0) else { lists.removeLastOrNull(); newLine(output) }
            "list" -> if (opening) {
                newLine(output)
                // An item with no open list pops nothing, falls back to -1 and gets a bullet.
                val number = lists.removeLastOrNull() ?: -1
                if (number < 0) {
                    output.append("• ")
                    lists.addLast(-1)
                } else {
                    output.append("${number + 1}. ")
                    lists.addLast(number + 1)
                }
            }
        }
    }

    private fun newLine(output: Editable) {
        // No break is written at the very start or right after an existing break, so nested closes
        // give one line break, not several.
        if (output.isNotEmpty() && output.last() != '\n') output.append('\n')
    }
}
