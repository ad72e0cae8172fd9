/*
 * Holds the view it is given and creates a ProfileInteractor with itself as the listener. Its
 * three operations have empty bodies, so they reach neither the interactor nor the view.
 */
package com.talmeto.profile.presenter

import com.talmeto.profile.interactor.ProfileInteractor
import com.talmeto.profile.listener.IProfileInteractorListener
import com.talmeto.profile.listener.IProfilePresenter
import com.talmeto.profile.listener.IProfileView

class ProfilePresenter(private var mIProfileView : IProfileView) : IProfilePresenter, IProfileInteractorListener {

    /**
     * Built as the presenter is constructed, and receives it as the listener.
     */
    private var mInteractor = ProfileInteractor(this)

    override fun getUserProfile() {

    }

    override fun updateUserProfile() {

    }

    override fun initImageUpload(mFilePath: String) {
    }
}
