/*
 * Callback for a dialog with a positive and a negative button.
 */
package com.talmeto.utils

interface MyDialogueDoubleButton {
    fun onPositiveClick()
    fun onNegativeClick()
}
