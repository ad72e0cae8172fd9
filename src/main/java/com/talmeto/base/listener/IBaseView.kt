package com.talmeto.base.listener

/**
 * What every screen offers to its presenter: string lookup and the result of the session check.
 */
interface IBaseView {
    fun getStringFromResource(mResourceID: Int): String
    fun onSessionExpired()
    fun onSessionValid()
}
