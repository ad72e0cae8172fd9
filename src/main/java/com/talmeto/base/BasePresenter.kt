package com.talmeto.base

import com.talmeto.base.interactor.BaseInteractor
import com.talmeto.base.listener.IBaseInteractorListener
import com.talmeto.base.listener.IBasePresenter
import com.talmeto.base.listener.IBaseView

/**
 * Runs the session check through BaseInteractor and hands its result to the view.
 */
class BasePresenter(private var mIBaseView: IBaseView) : IBasePresenter, IBaseInteractorListener {

    private var mInteractor = BaseInteractor(this)

    override fun validateUserSession() {
        mInteractor.validateUserSession()
    }

    override fun onSessionValid() {
        mIBaseView.onSessionValid()
    }

    override fun onSessionExpired() {
        mIBaseView.onSessionExpired()
    }
}
