/*
 * Profile screen that loads the stored user's details from the backend, lets the user pick a new
 * photo, and saves name, email and photo. On save, a newly picked local file is first uploaded
 * through AmazonUploadTask, and the returned URL then goes to setUserProfile; with no new file,
 * the last known image URL is sent instead. Both the fetch and the update responses pass through
 * setUIFromResponse, which refreshes the fields and mImageUrl and caches the details in
 * UserPreferences. mImageUploadPath and mImageUrl are the state shared between picking, uploading
 * and saving.
 */
package com.talmeto.profile.view

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.AWSStartupHandler
import com.amazonaws.mobile.client.AWSStartupResult
import com.livinglifetechway.quickpermissions.annotations.WithPermissions
import com.onesignal.OneSignal
import com.talmeto.R
import com.talmeto.auth.view.EnterPhoneNumberActivity
import com.talmeto.base.WagonActivity
import com.talmeto.models.response.UserProfileResponse
import com.talmeto.services.async.AmazonUploadTask
import com.talmeto.utils.ImageFetcher
import com.talmeto.utils.MyDialogueDoubleButton
import com.talmeto.utils.PicassoCache
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.TelephoneUtils
import com.talmeto.utils.utils.WagonServicesHelper

import kotlinx.android.synthetic.main.activity_profile.*

import java.io.File
import java.util.ArrayList
import java.util.HashMap

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class ProfileActivity : WagonActivity(), ImageFetcher.OnImageAddedCallback {

    val imageFetcher = ImageFetcher()
    /**
     * Local file that has been picked but not yet uploaded; while it is non-empty, the next save
     * uploads it first.
     */
    var mImageUploadPath: String? = null
    /**
     * Remote image URL, taken from the last parsed response or from a finished upload; save sends
     * it unchanged when no file is pending.
     */
    var mImageUrl: String? = null


    /**
     * Previews the picked file at once but uploads nothing until save is tapped; requestCode is
     * ignored.
     */
    override fun onImageAdded(path: String, requestCode: Int) {
        mImageUploadPath = path
        PicassoCache.getPicassoInstance(this)
            .load(File(path))
            .fit()
            .into(userIV)
    }

    /**
     * Sends user_id and user_type tags with empty values in place of this user's; any exception is
     * swallowed so logout carries on.
     */
    fun removeOneSignal() {
        try {

            val data = JSONObject()
            data.put("user_id","")
            data.put("user_type","")
            OneSignal.sendTags(data)

        } catch (e: Exception) { }
    }

    private fun showMsgAlert(msg: String) {
        // Alert with an empty title and no click callback.
        showAlertPopupSingleButton("",msg, getString(android.R.string.ok),false,null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        initToolbar()
        // Logout needs confirmation; on yes it calls UserPreferences().logout(), resets the push
        // tags, then opens phone-number entry.
        logoutTV.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
               showAlertPopupDoubleButton(getString(R.string.dialog_logout_title),getString(R.string.dialog_logout_content),getString(R.string.yes),getString(android.R.string.cancel),true,object : MyDialogueDoubleButton {
                   override fun onPositiveClick() {
                       UserPreferences().logout()
                       removeOneSignal()
                       val intent = Intent(this@ProfileActivity, EnterPhoneNumberActivity::class.java)
                       // CLEAR_TASK with NEW_TASK discards the whole task, so Back cannot return
                       // to this screen after logout.
                       intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                       startActivity(intent)
                   }

                   override fun onNegativeClick() {

                   }

               })
            }
        })
        // Prefilled from cached preferences; the network fetch at the end of onCreate overwrites
        // the name once it answers. Email is filled only by that fetch.
        nameET.setText(UserPreferences().getName())
        phoneNumberET.setText(UserPreferences().getRegisteredMobileNumber())

        saveCL.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Checks only for emptiness, name before email, and stops at the first alert; for
                // example, a blank name with a filled email shows just the name error.
                if (nameET.text.isNullOrEmpty()) {
                    showMsgAlert(getString(R.string.error_invalid_name))
                }else if (emailET.text.isNullOrEmpty()) {
                    showMsgAlert(getString(R.string.error_invalid_email))
                } else {
                    // The dialog stays up across upload and update; every ending callback on both
                    // paths calls destroyDialog.
                    showProgressDialog("")
                    // A pending local file takes priority: upload first, then update from the
                    // upload's success callback; otherwise save with mImageUrl, which may be null.
                    if (mImageUploadPath != null && mImageUploadPath!!.isNotEmpty()) {
                        uploadImages(mImageUploadPath,nameET.text.toString(),emailET.text.toString())
                    } else {
                        updateProfile(mImageUrl,nameET.text.toString(),emailET.text.toString())
                    }
                }
            }
        })

        userIV.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                getValueImage()
            }
        })

        // The fetch is enqueued, so AWS initialisation starts without waiting for its answer.
        getUserProfileDetails()
        initAmazonAWS()
    }

    /**
     * A null or empty image becomes "" so the non-null assertion below cannot throw; for example,
     * mProfileImage null gives mFinalImageUrl "". Failure only dismisses the dialog, with no
     * message.
     */
    private fun updateProfile(mProfileImage : String?,mName : String,mEmail : String) {
        var mFinalImageUrl = mProfileImage
        if (mProfileImage == null || mProfileImage.isEmpty()) {
            mFinalImageUrl = ""
        }
        WagonServicesHelper().wagonServices.setUserProfile("${UserPreferences().userID}",mName,mEmail,mFinalImageUrl!!,TelephoneUtils().getNumberPrefix()).enqueue(object : retrofit2.Callback<UserProfileResponse> {
            override fun onFailure(call: Call<UserProfileResponse>, t: Throwable) {
                destroyDialog()
            }
            override fun onResponse(call: Call<UserProfileResponse>, response: Response<UserProfileResponse>) {
                destroyDialog()
                // Any response, including an HTTP error whose body is null, is passed on;
                // setUIFromResponse skips what it cannot read.
                setUIFromResponse(response)
            }
        })
    }

    /**
     * Uploads the single path under "profileimages" and chains into updateProfile; a null path
     * does nothing, and save only calls this with a non-empty one.
     */
    private fun uploadImages(mFilePath: String?,mName: String,mEmail: String) {
        if (mFilePath != null) {
            AmazonUploadTask(arrayListOf(mFilePath),
                object : AmazonUploadTask.AmazonUploadTaskListener {
                    override fun uploadTaskProgress(
                        mCurrentUploadIndex: Int,
                        mSize: Int
                    ) {

                    }

                    override fun uploadTaskSuccess(
                        mUrlList: ArrayList<String>,
                        mUrlHashMap: HashMap<String, String>
                    ) {
                        // Uploaded: a later save sends this URL as the stored picture and uploads nothing.
                        mImageUploadPath = null
                        // Only one file was queued, so index 0 is its URL.
                        mImageUrl = mUrlList[0]
                        updateProfile(mUrlList[0],mName,mEmail)
                    }

                    // mImageUploadPath is kept, so the next save retries the upload; no profile
                    // update is sent.
                    override fun uploadTaskFailed(mMessage: String) {
                        destroyDialog()
                        Toast.makeText(this@ProfileActivity,"Failed to upload images", Toast.LENGTH_SHORT).show()
                    }
                }, "profileimages").execute()
        }
    }

    /**
     * Initialises the shared AWSMobileClient; completion is only logged and nothing waits on it.
     */
    private fun initAmazonAWS() {
        AWSMobileClient.getInstance().initialize(this, object : AWSStartupHandler {
            override fun onComplete(awsStartupResult: AWSStartupResult?) {
                Log.d("YourMainActivity", "AWSMobileClient is instantiated and you are connected to AWS!")
            }
        }).execute()
    }

    // Runtime permissions are requested through the QuickPermissions aspect before the body runs
    @WithPermissions(permissions = [Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE])
    private fun getValueImage() {
        // The activity is both the dialog's context and the OnImageAddedCallback.
        imageFetcher.showSelectImageDialog(this,this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result, whatever its request code, is handed to imageFetcher before the superclass
        // sees it.
        imageFetcher.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Loads the profile for the stored user ID; a network failure only dismisses the dialog and
     * leaves the prefilled values.
     */
    private fun getUserProfileDetails() {
        showProgressDialog("")
        WagonServicesHelper().wagonServices.getUserProfile("${UserPreferences().userID}").enqueue(object : retrofit2.Callback<UserProfileResponse> {
            override fun onFailure(call: Call<UserProfileResponse>, t: Throwable) {
                destroyDialog()
            }
            override fun onResponse(call: Call<UserProfileResponse>, response: Response<UserProfileResponse>) {
                destroyDialog()
                setUIFromResponse(response)
            }
        })
    }

    private fun setUIFromResponse(response: Response<UserProfileResponse>?) {
        if (response != null) {
            val mData = response.body()
            // Reads only the first data entry's first customer detail; a null response, body or
            // entry leaves the screen untouched.
            val mDetails = mData?.getData()?.get(0)?.getCustomerDetails()?.get(0)
            if (mDetails != null) {
                nameET.setText(mDetails.getName())
                emailET.setText(mDetails.getEmail())
                // Overwritten even when null or empty, so a later save without a new pick sends
                // whatever the server last returned.
                mImageUrl = mDetails.getCustomerImage()
                // With no URL, the current preview, which may be a freshly picked local file, is
                // left alone.
                if (mImageUrl != null && mImageUrl!!.isNotEmpty()) {
                    PicassoCache.getPicassoInstance(this)
                        .load(mImageUrl)
                        .error(R.drawable.dummy_user)
                        .placeholder(R.drawable.dummy_user)
                        .centerCrop()
                        .resize(100,100)
                        .into(userIV)
                }
                // Runs after every successful parse, from both fetch and update.
                UserPreferences().storeUserPreferences(mDetails)
            }
        }
    }

    /**
     * The layout's appBar becomes the action bar; its own title is blanked because titleTV shows
     * it, and Up gets a close icon.
     */
    private fun initToolbar() {
        setSupportActionBar(findViewById<View>(R.id.appBar) as Toolbar)
        titleTV.setText(getString(R.string.profile))
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_white)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home finishes the activity, but the call still falls through to super and returns its
        // result.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

}
