/*
 * Shows a captured photo for confirmation. newInstance packs the file path and selfie flag into
 * the arguments, and onCreate reads them back. onViewCreated then decodes the file and hands it to
 * ImageHelper with its rotation. The host context must implement OnFragmentInteractionListener:
 * onAttach stores it, onDetach clears it, and the back icon asks it to finish.
 */
package com.zalravex.onta.android.activity.marketplace.sellerstore.createservice

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.zalravex.onta.android.dialog.ImageHelper
import id.code.onta.android.R

class CameraConfirmationFragment : Fragment() {
    private var filePath = null as String?
    private var isSelfie = false
    private var listener = null as OnFragmentInteractionListener?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null){
            // Fragment arguments are kept by the framework when the fragment is re-created, so
            // path and flag are restored here after a configuration change too.
            filePath = bundle.getString(FILE_PATH_KEY)
            isSelfie = bundle.getBoolean(IS_SELFIE_KEY)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_camera_confirmation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val imageView = view.findViewById<ImageView>(R.id.imageView_confirmPhoto)
        var bitmap = null as Bitmap?
        var rotation = null as Int?
        filePath?.let {
            bitmap = BitmapFactory.decodeFile(filePath)
            rotation = ImageHelper.getRotation(it)
        }
        // The image is set only when bitmap and rotation are both present. A null path, or a file
        // that decodeFile cannot read and so returns null for, leaves the view empty.
        if (bitmap != null && rotation != null) {
            ImageHelper.getInstance().setImage(imageView, bitmap!!, rotation!!, isSelfie)
        }

        view.findViewById<ImageView>(R.id.imageView_camera_back).setOnClickListener{
            // Once onDetach has cleared the listener, a tap does nothing.
            listener?.finish()
        }
    }

    fun onButtonPressed(uri: Uri) {
        if (listener != null) {
            listener!!.onFragmentInteraction(uri)
        }
    }

    /**
     * Throws right away if the host does not implement the listener. Calls made while the fragment
     * is attached can therefore rely on it being set.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface OnFragmentInteractionListener {
        fun finish()
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        fun newInstance(filePath: String, isSelfie: Boolean): CameraConfirmationFragment {
            val fragment = CameraConfirmationFragment()
            val args = Bundle()
            args.putString(FILE_PATH_KEY, filePath)
            args.putBoolean(IS_SELFIE_KEY, isSelfie)
            fragment.arguments = args
            return fragment
        }
        private val FILE_PATH_KEY = "filePath"
        private val IS_SELFIE_KEY = "isSelfie"
    }
}
