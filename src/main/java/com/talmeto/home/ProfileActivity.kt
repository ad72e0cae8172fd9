/*
 * Shows and edits the signed-in user's profile. On creation it fills the name and phone from
 * UserPreferences, fetches the stored profile from the server and initialises AWSMobileClient.
 * Tapping the picture opens ImageFetcher, whose onImageAdded callback keeps a local file path and
 * previews it. Saving checks the name and email, then either uploads that file with
 * AmazonUploadTask and sends the returned URL, or sends the existing picture URL straight through
 * updateProfile. The fetch and the update both end in setUIFromResponse, and mImageUploadPath,
 * mImageUrl and mIsUploading carry state between these callbacks.
 */
package com.talmeto.home

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.AWSStartupHandler
import com.amazonaws.mobile.client.AWSStartupResult
import com.livinglifetechway.quickpermissions.annotations.WithPermissions
import com.talmeto.R
import com.talmeto.auth.view.SplashActivity
import com.talmeto.base.CustomDialog
import com.talmeto.base.WagonActivity
import com.talmeto.models.response.UserProfileResponse
import com.talmeto.services.async.AmazonUploadTask
import com.talmeto.utils.ImageFetcher
import com.talmeto.utils.MyDialogueSingleButton
import com.talmeto.utils.PicassoCache
import com.talmeto.utils.preferences.UserPreferences
import com.talmeto.utils.utils.TelephoneUtils
import com.talmeto.utils.utils.WagonServicesHelper

import java.io.File
import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_profile.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileActivity : WagonActivity(), ImageFetcher.OnImageAddedCallback {


    /**
     * Local path of a newly picked image. Non-null means the next save uploads it first; it is
     * cleared only after a successful upload.
     */
    var mImageUploadPath : String? = null
    /**
     * True while an upload runs, so a second save tap does not start another upload of the same
     * file.
     */
    private var mIsUploading : Boolean = false
    /**
     * Remote URL of the current picture, set from the server response or from a finished upload,
     * and reused by saves that bring no new image.
     */
    var mImageUrl : String? = null
    /**
     * Shows msg in a one-button dialog with an empty title; the positive click handler has an
     * empty body.
     */
    private fun showMsgAlert(msg : String){
        val dialog = CustomDialog()
        dialog.showAlertPopupSingleButton("", msg,getString(android.R.string.ok),
                false, object : MyDialogueSingleButton
        {
            override fun onPositiveClick() {

            }
        },this)
    }
    val imageFetcher = ImageFetcher()
    /**
     * ImageFetcher calls this with the chosen image's local path. The preview loads straight from
     * that file, and nothing is uploaded until save.
     */
    override fun onImageAdded(path: String, requestCode: Int) {
        mImageUploadPath = path
        PicassoCache.getPicassoInstance(this).load( File(mImageUploadPath)).fit().into(userIV)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        initToolbar()
        // Clears tags and stored user data, then starts SplashActivity with NEW_TASK and
        // CLEAR_TASK so the existing task, this screen included, is removed.
        logoutTV.setOnClickListener {
            disableTagsUnsubscribe()
            UserPreferences().logout()
            val intent = Intent(this, SplashActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        }
        nameET.setText(UserPreferences().getName())
        phoneNumberET.setText(UserPreferences().getRegisteredMobileNumber())
        // Checks run in order: an empty name is reported first, then an empty email. Only when
        // both have text does the progress dialog appear and a request go out.
        saveCL.setOnClickListener {
            if( nameET.text == null || nameET.text?.length == 0){
                showMsgAlert(getString(R.string.error_invalid_name))
            } else if (emailET.text == null || emailET.text?.length == 0){
                showMsgAlert(getString(R.string.error_invalid_email))
            }else {
                showProgressDialog("")
                // Uploads only when a path is waiting and no upload is running. For example, a
                // second tap during an upload falls to the else branch instead.
                if (mImageUploadPath != null && mImageUploadPath!!.count() > 0 && mIsUploading == false) {
                    mIsUploading = true
                    uploadImages(mImageUploadPath, nameET.text.toString(),emailET.text.toString())
                } else {
                    // No new image, so the picture uploaded or loaded here, else the one stored in
                    // preferences, is sent again.
                    updateProfile(mImageUrl ?: UserPreferences().getUserPicture(), nameET.text.toString(),emailET.text.toString())
                }
            }
        }
        userIV.setOnClickListener{
            getValueImage()
        }
        // Passing false means the fetched profile only fills the form and does not close the
        // screen.
        getUserProfileDetails(false)
        initAmazonAWS()
    }

    /**
     * A null or empty image becomes "" before sending. Either callback closes the progress dialog,
     * and a reply goes through setUIFromResponse with true, so a successful update finishes the
     * activity.
     */
    private fun updateProfile(mProfileImage : String?, mName : String,mEmail : String){
        var profileImage: String
        if ( mProfileImage == null || mProfileImage!!.length == 0) {
            profileImage = ""
        } else {
            profileImage = mProfileImage!!
        }

        WagonServicesHelper().wagonServices.setUserProfile(
                "" +UserPreferences().userID, mName, mEmail, profileImage, TelephoneUtils().getNumberPrefix()
        ).enqueue(object : Callback<UserProfileResponse?> {
            override fun onFailure(call: Call<UserProfileResponse?>?, t: Throwable?) {
                destroyDialog()
            }

            override fun onResponse(call: Call<UserProfileResponse?>?, response: Response<UserProfileResponse?>?) {
                destroyDialog()
                setUIFromResponse(response, true)
            }

        })
    }

    /**
     * Uploads the single file to "profileimages". On failure it clears the upload flag, closes the
     * dialog and shows a toast, but keeps mImageUploadPath, so the next save tries the same file
     * again.
     */
    private fun uploadImages(mFilePath : String?,mName: String, mEmail : String){
        if( mFilePath != null) {
            AmazonUploadTask(arrayListOf(mFilePath), object : AmazonUploadTask.AmazonUploadTaskListener {
                override fun uploadTaskFailed(mMessage: String) {
                    mIsUploading = false
                    destroyDialog()
                    Toast.makeText(this@ProfileActivity, R.string.failed, Toast.LENGTH_SHORT).show()
                }

                override fun uploadTaskProgress(mCurrentUploadIndex: Int, mSize: Int) {
                }

                override fun uploadTaskSuccess(
                    mUrlList: ArrayList<String>,
                    mUrlHashMap: HashMap<String, String>
                ) {
                    // One path was uploaded, so index 0 is its remote URL. That URL, not the local
                    // path, is what gets saved to the profile, and what a later save sends again.
                    mImageUploadPath = null
                    mImageUrl = mUrlList[0]
                    mIsUploading = false
                    updateProfile(mUrlList[0], mName, mEmail)
                }

            }, "profileimages").execute()
        }
    }

    /**
     * Starts AWSMobileClient and only logs once startup completes; nothing here waits for that
     * before an upload.
     */
    private fun initAmazonAWS(){
        AWSMobileClient.getInstance().initialize(this, object : AWSStartupHandler {
            override fun onComplete(awsStartupResult: AWSStartupResult) {
                Log.d("YourMainActivity", "AWSMobileClient is instantiated and you are connected to AWS!")
            }
        }).execute()
    }

    /**
     * The annotation lists the camera and storage permissions tied to opening the image picker.
     */
    @WithPermissions(
        permissions = [Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE]
    )
    private fun getValueImage() {
        imageFetcher.showSelectImageDialog(this, this)
    }

    /**
     * Camera and gallery results go to ImageFetcher first; getValueImage gave it this activity as
     * its callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        imageFetcher.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)

    }


    /**
     * mIsFromUpdation is handed unchanged to setUIFromResponse and decides whether the screen
     * closes after a success.
     */
    private fun getUserProfileDetails( mIsFromUpdation: Boolean){
        showProgressDialog("")
        val wagonServicesHelper = WagonServicesHelper()
        wagonServicesHelper.wagonServices
            .getUserProfile("" + UserPreferences().userID)
            .enqueue(object : Callback<UserProfileResponse?> {
                override fun onFailure(call: Call<UserProfileResponse?>, t: Throwable) {
                    destroyDialog()
                }

                override fun onResponse(call: Call<UserProfileResponse?>, response: Response<UserProfileResponse?>) {
                    destroyDialog()
                    setUIFromResponse(response, mIsFromUpdation)
                }
            })
    }



    /**
     * A status of 1 counts as success: the first customer record of the first data entry fills the
     * form and is saved to preferences. Any other status shows the server's message, and a null
     * response or body shows a generic failure. Any exception thrown in between, such as one from
     * indexing an empty list, is caught and nothing is shown.
     */
    private fun setUIFromResponse(response: Response<UserProfileResponse?>?, mIsFromUpdation : Boolean) {
        try
        {
            if (response != null && response.body() != null)
            {
                val responseData = response!!.body()

                //Checking the response for error & successful response
                if (responseData!!.getStatus() == 1)
                {

                    val userInfo =
                        responseData!!.getData()[0].getCustomerDetails()[0]

                    nameET.setText(userInfo.getName())
                    emailET.setText(userInfo.getEmail())


                    // Even a null value is stored, and a later save with no new image then falls
                    // back to the picture kept in preferences.
                    mImageUrl = userInfo.getCustomerImage()
                    if(mImageUrl != null && mImageUrl!!.length > 0) {
                        // Loads the picture at 100x100, centre-cropped, with dummy_user as both
                        // placeholder and error image. When there is no URL, the view keeps
                        // whatever it already showed.
                        PicassoCache.getPicassoInstance(this@ProfileActivity).load(mImageUrl).error(R.drawable.dummy_user)
                            .placeholder(R.drawable.dummy_user).centerCrop().resize(100,100).into(userIV)
                    }


                    UserPreferences().storeUserPreferences(userInfo)

                    // After a save, the screen closes 500 ms later, once the form has been
                    // refilled.
                    if( mIsFromUpdation){
                        Handler().postDelayed({
                            finish()
                        }, 500)
                    }
                } else {
                    Toast.makeText(this@ProfileActivity, responseData.getMessage(),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                Toast.makeText(
                    this@ProfileActivity, R.string.failed,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }catch (e : Exception){

        }
    }

    /**
     * The layout's titleTV carries the title, so the action bar title is blanked to avoid showing
     * it twice; the up button uses a close icon.
     */
    private fun initToolbar() {
        val toolbar = findViewById<View>(R.id.appBar) as Toolbar
        setSupportActionBar(toolbar)
        titleTV.setText(getString(R.string.profile))
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_white)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            // The toolbar's close button acts like the back key.
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
