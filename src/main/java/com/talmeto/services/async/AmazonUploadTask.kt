package com.talmeto.services.async

import android.os.AsyncTask
import com.amazonaws.auth.AnonymousAWSCredentials
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.S3ClientOptions
import com.talmeto.constants.Constants
import io.zaltarix.androidlibrary.retrofit.CustomRetroFitter
import java.io.File
import java.net.URL

/**
 * Uploads the files at the given local paths, one after another, to the given folder of the
 * image bucket (Constants.Bucket.REGION), with the AWSMobileClient's credentials. The listener
 * gets the public URLs in the order of the paths, and a map from each local path to its URL.
 * When the backend setting (CustomRetroFitter.BACKEND_SETTING) is set, the upload goes to that
 * server instead, without credentials, and the URLs name that server.
 */
class AmazonUploadTask(private val mFilePaths: ArrayList<String>,
                       private val mListener: AmazonUploadTaskListener,
                       private val mFolder: String) : AsyncTask<Void, Int, String?>() {

    interface AmazonUploadTaskListener {
        fun uploadTaskProgress(mCurrentUploadIndex: Int, mSize: Int)
        fun uploadTaskSuccess(mUrlList: ArrayList<String>, mUrlHashMap: HashMap<String, String>)
        fun uploadTaskFailed(mMessage: String)
    }

    private val mUrlList = ArrayList<String>()
    private val mUrlHashMap = HashMap<String, String>()

    /**
     * Returns null when every file was uploaded, else the message of the first failure.
     */
    override fun doInBackground(vararg params: Void?): String? {
        return try {
            val bucketUrl = URL(Constants.Bucket.REGION)
            val bucket = bucketUrl.path.trim('/')
            val backend = CustomRetroFitter.backendSetting()
            val s3Client = if (backend != null) AmazonS3Client(AnonymousAWSCredentials())
                           else AmazonS3Client(AWSMobileClient.getInstance())
            s3Client.setEndpoint(backend ?: bucketUrl.protocol + "://" + bucketUrl.host)
            // The bucket goes in the path, as in Constants.Bucket.REGION.
            s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build())
            for ((index, path) in mFilePaths.withIndex()) {
                publishProgress(index + 1, mFilePaths.size)
                val file = File(path)
                val key = mFolder + "/" + System.currentTimeMillis() + "_" + file.name
                s3Client.putObject(bucket, key, file)
                val url = s3Client.getResourceUrl(bucket, key)
                mUrlList.add(url)
                mUrlHashMap[path] = url
            }
            null
        } catch (e: Exception) {
            e.message ?: e.toString()
        }
    }

    override fun onProgressUpdate(vararg values: Int?) {
        mListener.uploadTaskProgress(values[0]!!, values[1]!!)
    }

    override fun onPostExecute(result: String?) {
        if (result == null) {
            mListener.uploadTaskSuccess(mUrlList, mUrlHashMap)
        } else {
            mListener.uploadTaskFailed(result)
        }
    }
}
