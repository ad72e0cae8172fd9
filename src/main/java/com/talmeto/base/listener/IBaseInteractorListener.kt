/*
 * Session-check outcomes; BasePresenter implements both and forwards each unchanged to its
 * IBaseView.
 */
package com.talmeto.base.listener

interface IBaseInteractorListener {
    fun onSessionValid()
    fun onSessionExpired()
}
