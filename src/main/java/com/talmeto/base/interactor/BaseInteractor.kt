/*
 * Checks whether the stored user's session is still valid and reports the result to the listener
 * given at construction. A logged-in user triggers an asynchronous checkAuthStatus request whose
 * answer arrives in the Retrofit callback, while a user who is not logged in is reported valid at
 * once.
 */
package com.talmeto.base.interactor

import com.talmeto.base.listener.IBaseInteractorListener
import com.talmeto.base.listener.IBasePresenter
import com.talmeto.models.response.CheckAuthStatusResponse
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.WagonServicesHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BaseInteractor(var mIBaseInteractorListener : IBaseInteractorListener):
    IBasePresenter {

    override fun validateUserSession() {
        if(UserPreferences().isUserLoggedIn){
            // The user ID is converted to text by string concatenation before it is sent.
            WagonServicesHelper().wagonServices.checkAuthStatus(""+ UserPreferences().userID).enqueue(object :
                Callback<CheckAuthStatusResponse?> {
                override fun onResponse(
                    call: Call<CheckAuthStatusResponse?>,
                    response: Response<CheckAuthStatusResponse?>
                ) {
                    if(response != null){
                        val body = response.body()
                        // A missing body counts as an expired session
                        if (body != null && body.getStatus() != null && body.getStatus() == 1) {
                            mIBaseInteractorListener.onSessionValid()
                        } else {
                            mIBaseInteractorListener.onSessionExpired()
                        }
                    }
                }

                // A transport failure calls neither listener method, so the caller gets no result
                // for that check.
                override fun onFailure(call: Call<CheckAuthStatusResponse?>, t: Throwable) {

                }
            })
        }
        else{
            mIBaseInteractorListener.onSessionValid()
        }
    }
}
