/*
 * Declares the profile operations ProfilePresenter exposes, matching IProfileInteractor's three
 * signatures.
 */
package com.talmeto.profile.listener

interface IProfilePresenter{

    fun getUserProfile()

    fun updateUserProfile()

    fun initImageUpload(mFilePath: String)

}
