/*
 * Shows a list of image file paths as small thumbnails that can be removed by tapping. Each row is
 * bound to one entry of currentImageList, which the adapter shares with its caller and changes in
 * place. Tapping a row reports the path to the ImageRemoveListener, removes that entry from the
 * list, then redraws every row.
 */
package com.talmeto.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.talmeto.R
import com.talmeto.utils.PicassoCache

import java.io.File
import java.util.ArrayList

import kotlinx.android.synthetic.main.image_list_item.view.*

/**
 * Shows a list of image files; tapping an image removes it from the list.
 */
class ValueImagesAdapter(var activity: FragmentActivity?, var currentImageList: ArrayList<String>, var mImageRemoveListener: ImageRemoveListener) :
        RecyclerView.Adapter<ValueImagesAdapter.ImageVH>() {
    // Receives the removed path before the entry leaves the list.
    interface ImageRemoveListener {
        fun onRemoved(mFilePath: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageVH {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.image_list_item, parent, false)
        return ImageVH(view)
    }

    override fun getItemCount() = currentImageList.size

    override fun onBindViewHolder(holder: ImageVH, position: Int) {
        // Each file is scaled to 60 by 60 pixels and center-cropped into the row's image view.
        PicassoCache.getPicassoInstance(activity).load(File(currentImageList[position])).centerCrop().resize(60, 60).into(holder.itemView.itemIV)
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The position is captured when the row is bound. Redrawing every row gives each
                // listener its new position: removing b from a, b, c at position 1 leaves a, c,
                // with c rebound at 1.
                mImageRemoveListener.onRemoved(currentImageList[position])
                currentImageList.removeAt(position)
                notifyDataSetChanged()
            }
        })
    }

    // Holds no fields; the row's views are reached through itemView's synthetic properties.
    inner class ImageVH(itemView: View) : RecyclerView.ViewHolder(itemView) {}
}
