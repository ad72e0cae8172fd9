/*
 * Supplies the backend Retrofit service through one instance kept in the companion, created when
 * the companion initializes and rebuilt by the getter only if null. Requests are configured with a
 * ConnectivityInterceptor and an interceptor adding a bearer Authorization header.
 */
package com.talmeto.utils.utils

import com.talmeto.WagonApplication
import com.talmeto.services.api.WagonServices
import com.talmeto.utils.preferences.UserPreferences
import io.zaltarix.androidlibrary.retrofit.CustomRetroFitter
import io.zaltarix.androidlibrary.utilities.ConnectivityInterceptor
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import java.io.IOException

class WagonServicesHelper {

    /**
     * The field lives in the companion, so every helper instance returns the same service.
     */
    val wagonServices: WagonServices
        get() {
            if (mWagonServices == null) {
                mWagonServices = createWagonServices()
            }
            return mWagonServices!!
        }

    companion object {

        /**
         * Instance of Retrofit request's interface representing services created on the wagon backend
         */
        private var mWagonServices: WagonServices? = createWagonServices()

        /*
           Create the Instance of the WagonServices
         */
        private fun createWagonServices(): WagonServices {
            return CustomRetroFitter("https://api.example/backend/public/", false).createRetrofitAdapter(null, WagonServices::class.java,
                    object : Authenticator {
                        // Returning null tells OkHttp not to retry a 401 with new credentials, so
                        // the response reaches the caller.
                        override fun authenticate(route: Route?, response: Response): Request? {
                            return null
                        }
                    }, object : ConnectivityInterceptor(WagonApplication.getInstance()) {
            }, object : Interceptor {
                @Throws(IOException::class)
                override fun intercept(chain: Interceptor.Chain?): Response {
                    val original = chain?.request()

                    // The token is read on each request, so a changed token applies without
                    // rebuilding the service.
                    val requestBuilder = original?.newBuilder()
                            ?.addHeader("Authorization", "Bearer ${UserPreferences().userAuthToken}")

                    val request = requestBuilder?.build()
                    return chain?.proceed(request)!!
                }
            })
        }
    }

}
