/*
 * Callback for a dialog that offers only a positive button.
 */
package com.talmeto.utils

interface MyDialogueSingleButton {
    fun onPositiveClick()
}
