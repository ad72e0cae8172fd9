package io.zaltarix.androidlibrary.utilities

import android.content.Context
import android.net.ConnectivityManager
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Fails a request at once with an IOException when the device has no connected network, so the
 * call ends in onFailure without waiting for a timeout. Otherwise the request goes on unchanged.
 */
abstract class ConnectivityInterceptor(private val mContext: Context) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val connectivityManager = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        if (networkInfo == null || !networkInfo.isConnected)
            throw IOException("No internet connection")
        return chain.proceed(chain.request())
    }
}
