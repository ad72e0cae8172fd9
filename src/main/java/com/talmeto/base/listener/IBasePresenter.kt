/*
 * BasePresenter implements this by passing the call straight to its BaseInteractor.
 */
package com.talmeto.base.listener

interface IBasePresenter {
    fun validateUserSession()
}
