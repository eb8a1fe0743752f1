/*
 * Shows the first image from a list passed in the fragment arguments, with the file name in a
 * toolbar and a back icon. onCreateView inflates the layout into the file-level mView and sets the
 * context and fragment manager before calling getBundleValue, which needs all three.
 * getBundleValue takes a local path from getImage, then either plays a GIF in a plain ImageView
 * with Glide or shrinks other images to PNG for a zoomable PhotoView. Errors in that chain open an
 * alert whose Ok button pops the fragment.
 */
package com.pelronix.reilcrm.screens

import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.pelronix.reilcrm.R
import com.pelronix.reilcrm.fragmentsmanager.TKFragmentManager
import com.pelronix.reilcrm.helper.TKHelper
import com.pelronix.reilcrm.pojo.ImagesVideos
import com.github.chrisbanes.photoview.PhotoView
import id.zelory.compressor.Compressor
import java.io.File

/**
 * File-level rather than per instance, so every SingleImageView writes and reads the same view; it
 * is set in onCreateView before anything reads it.
 */
lateinit var mView: View

class SingleImageView : Fragment() {

    lateinit var mFragmentManager: TKFragmentManager
    private var mContext: Context? = null
    private var imgArray: ArrayList<ImagesVideos> = ArrayList()
    private var sImgType: String = ""
    private var sImgPos: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.infalte_multi_image, container, false)
        mContext = activity
        mFragmentManager = TKFragmentManager(activity as FragmentActivity)
        getBundleValue()
        return mView
    }

    private fun getBundleValue() {
        if (arguments != null) {
            val bundle = arguments
            // These reads sit outside the try below, so a missing img_type or an img_paths value
            // of another type throws instead of showing the File Error alert.
            sImgType = bundle!!.getString("img_type") as String
            imgArray = bundle.getSerializable("img_paths") as ArrayList<ImagesVideos>
            sImgPos = bundle.getInt("img_pos")

            val photoView = mView.findViewById(R.id.photo_view) as PhotoView
            val imageView1 = mView.findViewById(R.id.view_img_1) as ImageView

            // An empty list changes neither view and shows no alert.
            if (imgArray.size > 0) {

                try {
                    val sBackIcon = mView.findViewById<ImageView>(R.id.toolbar_back_icon)
                    sBackIcon.setOnClickListener { mFragmentManager.onBackPress() }

                    val imagePath = File(getImage())

                    val textView = mView.findViewById<TextView>(R.id.toolbar_nav_header_txt)
                    textView.text = imagePath.name

                    // The match ignores case, so "GIF" is treated as a GIF too. GIFs load
                    // through Glide's asGif into the plain ImageView so they animate.
                    if (imagePath.extension.equals("gif", ignoreCase = true)) {
                        photoView.visibility = View.GONE
                        imageView1.visibility = View.VISIBLE
                        Glide.with(mContext!!)
                            .asGif()
                            .load(imagePath)
                            .into(imageView1)
                    } else {
                        photoView.visibility = View.VISIBLE
                        imageView1.visibility = View.GONE

                        // Scales the image down to fit within 640 by 480, writes it as PNG into
                        // the public Pictures directory and returns that new file, which is what
                        // gets displayed.
                        val compressedImage = Compressor(mContext)
                            .setMaxWidth(640)
                            .setMaxHeight(480)
                            .setQuality(90)
                            .setCompressFormat(Bitmap.CompressFormat.PNG)
                            .setDestinationDirectoryPath(
                                Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES
                                ).absolutePath
                            )
                            .compressToFile(imagePath)
                        try {
                            // Failures here are only logged, so the PhotoView stays empty and no
                            // File Error alert appears.
                            photoView.setImageURI(Uri.parse(compressedImage.toString()))
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }

                } catch (ex: Exception) {
                    // Reached by failures in getImage, the Glide setup or compression, for example
                    // a null fileURL or moduleName.
                    showBackAlert()
                    ex.printStackTrace()
                }
            }

        }
    }

    /**
     * Resolves only the first list entry. A fileURL starting with http is cut to the text after
     * its last slash, so one ending in /photo.jpg passes photo.jpg with moduleName to
     * getPathFromHttpUrl.
     */
    private fun getImage() : String{
        val imgPath: String

        if(imgArray[0].fileURL!!.startsWith("http")){
            imgPath = TKHelper().getPathFromHttpUrl(imgArray[0].moduleName!!,
                imgArray[0].fileURL!!.substring(imgArray[0].fileURL!!.lastIndexOf('/') + 1), mContext!!)
        } else {
            // For a non-http fileURL, the three listed types use it unchanged; any other type
            // keeps only its file name and resolves it the same way as a URL.
            imgPath = when (sImgType) {
                "img_bitmap", "img_url", "IMWall_Image" ->
                    imgArray[0].fileURL.toString()
                else ->
                    TKHelper().getPathFromHttpUrl(imgArray[0].moduleName!!,
                        File(imgArray[0].fileURL!!).name, mContext!!)
            }

        }
        return imgPath
    }


    //show file error alert.
    private fun showBackAlert() {
        val builder = AlertDialog.Builder(mContext)
        builder.setTitle(mContext!!.resources.getString(R.string.app_name))
        builder.setMessage("File Error")
        builder.setPositiveButton("Ok") { dialog, which ->
            dialog.dismiss()
            mFragmentManager.onBackPress()
        }
        val dialog = builder.create()
        // Touches outside do not close the dialog; Ok both dismisses it and pops the fragment.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }
}
