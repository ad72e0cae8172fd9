/*
 * Dialog callback whose positive click receives the entered text, which may be null.
 */
package com.talmeto.utils

interface MyDialogueInputDoubleButton {
    fun onPositiveClick(input: String?)
    fun onNegativeClick()
}
