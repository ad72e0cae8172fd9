/*
 * Callbacks a profile view adds on top of IBaseView. They deliver the fetched or updated profile,
 * the uploaded image URL list, or an upload failure message.
 */
package com.talmeto.profile.listener

import com.talmeto.base.listener.IBaseView
import com.talmeto.models.response.UserProfileResponse

import java.util.ArrayList

interface IProfileView : IBaseView{

    fun onGetUserProfileResponse(mUserProfileResponse: UserProfileResponse)

    fun onUpdateUserProfileResponse(mUserProfileResponse: UserProfileResponse)

    fun onImageUploadTaskSuccess(mUrlList: ArrayList<String>)

    fun onImageUploadTaskFailed(mMessage : String)

}
