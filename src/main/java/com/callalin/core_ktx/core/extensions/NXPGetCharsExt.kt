/*
 * Copies any GetChars text, such as a SpannableString or Editable, into a new plain char array
 * that later edits do not touch.
 */
package com.callalin.core_ktx.core.extensions

import android.text.GetChars

/**
 * Copies the characters of this object into a new char array
 * @return a char array containing the characters from the object
 */
fun GetChars.toCharArray(): CharArray {
    // Copies all length chars from index 0 into a new array of that size.
    return CharArray(length).also{
        getChars(0, length,it,0)
    }
}
