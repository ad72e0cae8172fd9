/*
 * Declares the fetch, update and image-upload operations that ProfileInteractor implements.
 */
package com.talmeto.profile.listener

interface IProfileInteractor{

    fun getUserProfile()

    fun updateUserProfile()

    fun initImageUpload(mFilePath: String)

}
