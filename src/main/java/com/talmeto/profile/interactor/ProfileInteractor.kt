/*
 * Implements the profile interactor contract and keeps the listener it is given; its three
 * operations have empty bodies.
 */
package com.talmeto.profile.interactor

import com.talmeto.profile.listener.IProfileInteractor
import com.talmeto.profile.listener.IProfileInteractorListener

class ProfileInteractor(var mIProfileInteractorListener : IProfileInteractorListener) : IProfileInteractor{

    override fun getUserProfile() {

    }

    override fun updateUserProfile() {

    }

    override fun initImageUpload(mFilePath: String) {
    }
}
