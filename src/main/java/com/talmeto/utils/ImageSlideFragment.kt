package com.talmeto.utils

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jsibbold.zoomage.ZoomageView
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.talmeto.R
import io.zaltarix.androidlibrary.base.BaseFragment

class ImageSlideFragment : BaseFragment() {

    // Picasso holds a Target only weakly, so the fragment keeps this one, or a garbage collection
    // during the download would drop the image.
    private var imageTarget: Target? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.image_slider_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The URL comes from the "image" argument set by getInstance. Without that argument
        // nothing is loaded and the page stays empty.
        val url = arguments?.getString("image")
        url?.let {
            // A Target is used, so the decoded bitmap is handed to the ZoomageView by hand. A
            // failed load leaves the view blank.
            PicassoCache.getPicassoInstance(activity).load(it)
                    .into(object : Target {
                        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
                        override fun onBitmapFailed(errorDrawable: Drawable?) {}
                        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                            view.findViewById<ZoomageView>(R.id.myZoomageView).setImageBitmap(bitmap)
                        }
                    }.also { imageTarget = it })
        }
    }

    companion object {

        /**
         * Creates a fragment showing the given image
         * @param mImageUrl The parameter containing the image url
         */
        fun getInstance(mImageUrl: String): ImageSlideFragment {

            // The URL goes in the arguments bundle, so it is still there when the system recreates
            // the fragment.
            val fragment = ImageSlideFragment()
            val bundle = Bundle()
            bundle.putString("image", mImageUrl)
            fragment.arguments = bundle
            return fragment
        }
    }
}
