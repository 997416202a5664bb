/*
 * Runs a full-screen capture screen that either takes a photo through a CameraFragment or, when
 * the launch arguments carry no action, hands off to the system content picker. Photos flow from
 * the capture click listener to a result callback, which straightens the image by its EXIF
 * orientation and rewrites the file. The callback then swaps a confirmation fragment into the same
 * container; the send button later packs the path and description into a JSON result. Picker
 * results are copied into the cache as images or passed on as video URIs. The camera is set up
 * from onResume, and permission callbacks re-enter startCamera.
 */
package com.zalravex.travelensa.view.activites.Camera

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.github.florent37.camerafragment.CameraFragment
import com.github.florent37.camerafragment.configuration.Configuration
import com.github.florent37.camerafragment.listeners.CameraFragmentResultListener
import com.github.florent37.camerafragment.listeners.CameraFragmentStateListener
import com.github.florent37.camerafragment.widgets.CameraSwitchView
import com.github.florent37.camerafragment.widgets.FlashSwitchView
import com.github.florent37.camerafragment.widgets.RecordButton
import com.zalravex.onta.android.activity.marketplace.sellerstore.createservice.CameraConfirmationFragment
import com.zalravex.onta.android.dialog.DateHelper
import com.zalravex.onta.android.dialog.ImageHelper
import com.zalravex.onta.android.model.ImageModel
import com.zalravex.travelensa.view.activites.Camera.model.CameraActivityDispatcher
import id.code.onta.android.R
import org.json.JSONArray
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable

/**
 * Acts as the listener for the confirmation fragment, but that callback does nothing. The shared
 * container R.id.bringbax_photo_container holds either the camera or the confirmation fragment.
 */
class CameraActivity : AppCompatActivity(), CameraConfirmationFragment.OnFragmentInteractionListener {

    /**
     * Created lazily in startCamera and reused afterwards. Each camera control calls it with ?. so
     * clicks before setup are ignored.
     */
    var cameraFragment: CameraFragment? = null
        private set
    /**
     * Set from the fromChat argument in onCreate; when true only the send button label changes.
     */
    private var sendMode: Boolean = false
    /**
     * Only this class may set it, and no code here changes it, so it stays false.
     * buildConfiguration therefore takes its first branch and CameraConfirmationFragment receives
     * false.
     */
    var videoMode: Boolean = false
        private set
    private var initialPath: String = ""
    /**
     * Set only after a photo is taken; sendResult reads it later when the send button is pressed.
     */
    private var imagePath: String = ""


    lateinit var flashSwitchView: FlashSwitchView
    lateinit var recordProgressBar: ProgressBar
    lateinit var recordButton: RecordButton
    lateinit var cameraSwitchView: CameraSwitchView
    lateinit var imageDescriptionLayout: RelativeLayout
    lateinit var sendImageFab: Button
    lateinit var mMainView: View

    /**
     * Parsed from the launching Intent on first access, so it must not be read before onCreate,
     * where the intent is available.
     */
    private val args by lazy {
        CameraActivityDispatcher.fromIntent(intent)
    }

    /**
     * Falls back to an empty string when no bucket path was passed; it becomes remoteImageUrl on
     * every ImageModel this screen builds.
     */
    private val bucketPath by lazy {
        args.bucketPath ?: ""
    }

    companion object {}

    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to come before setContentView, otherwise the framework rejects
        // the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_camera)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        mMainView = findViewById<View>(R.id.bringbax_photo_container)
        recordProgressBar = findViewById(R.id.bringbax_selfie_captureLoading)


        recordButton = findViewById(R.id.bringbax_selfie_capture)
        recordButton.setOnClickListener(createCaptureClickListener())
        flashSwitchView = findViewById(R.id.button_flash)
        flashSwitchView.setOnClickListener { cameraFragment?.toggleFlashMode() }
        cameraSwitchView = findViewById(R.id.button_switch)
        // After switching lenses, setFlashEnabled(!videoMode) runs; with videoMode false this
        // passes true.
        cameraSwitchView.setOnClickListener {
            cameraFragment?.switchCameraTypeFrontBack()
            setFlashEnabled(!videoMode)
        }
        imageDescriptionLayout = findViewById(R.id.relativeLayout_imageDescription)
        sendImageFab = findViewById(R.id.fab_sendImage)
        // Only meaningful once a photo exists, because sendResult builds its result from
        // imagePath.
        sendImageFab.setOnClickListener {
            sendResult()
        }

        // Without a camera action, let the user pick media from the device instead
        if (!args.hasAction) {
            // Multiple selection and the openable category mean onActivityResult may get several
            // items in clipData, or a single one in data. The type defaults to any image.
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.setType(args.type ?: "image/*")
            Log.d("getVideo", "intent type: " + intent.type)
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION
                        or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            // If no app can handle the picker, nothing is started and the activity stays open on
            // an empty container.
            if (intent.resolveActivity(packageManager) != null) {
                startActivityForResult(intent, 1301)
            }
        } else if (args.hasAction) {
            // Request code 10 passes false and 11 passes true to setFlashEnabled; other codes
            // leave the flash switch as laid out.
            when (args.requestCode) {
                10 -> {
                    setFlashEnabled(false)
                }
                11 -> {
                    setFlashEnabled(true)
                }
            }

    }
        // A null fromChat counts as false, so the button keeps its layout text.
        sendMode = args.fromChat ?: false
        if (sendMode) {
            sendImageFab.text = getString(R.string.send)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null && item.itemId == android.R.id.home) {
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // After a capture, showImageDescription hides the record button and the callback hides the
        // progress bar. Returning to this screen then leaves the confirmation fragment in place
        // instead of restarting the camera.
        if (recordButton!!.visibility == View.VISIBLE || recordProgressBar!!.visibility == View.VISIBLE) {
            if (args.hasAction) {
                startCamera()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The click hides the capture, flash and switch controls and shows the progress bar. This
     * blocks a second tap while the fragment writes the photo into cacheDir under a timestamp
     * name.
     */
    private fun createCaptureClickListener(): View.OnClickListener {
        return View.OnClickListener {
            recordButton!!.isEnabled = false
            recordButton!!.visibility = View.GONE
            flashSwitchView!!.visibility = View.GONE
            cameraSwitchView!!.visibility = View.GONE
            recordProgressBar!!.visibility = View.VISIBLE
            cameraFragment?.takePhotoOrCaptureVideo(createCaptureCallback(), cacheDir.path, DateHelper.getInstance().getTimestamp())
        }
    }

    /**
     * Only photo results are handled; a recorded video is ignored.
     */
    private fun createCaptureCallback(): CameraFragmentResultListener {
        return object : CameraFragmentResultListener {
            /**
             * Controls are restored before processing, so even if decoding fails below, the button
             * is usable again. The screen still moves on to the confirmation step with the
             * unrotated file.
             */
            override fun onPhotoTaken(bytes: ByteArray, filePath: String) {
                recordButton!!.isEnabled = true
                recordButton!!.visibility = View.VISIBLE
                recordProgressBar!!.visibility = View.GONE

                try {
                    val file = File(filePath)
                    var bitmap = ImageHelper.getInstance().decodeFile(file)
                    val exif = ExifInterface(file.absolutePath)

                    // Rotate the captured photo according to its EXIF orientation
                    val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                    when (orientation) {
                        ExifInterface.ORIENTATION_NORMAL -> {
                        }
                        ExifInterface.ORIENTATION_ROTATE_90 -> bitmap = ImageHelper.getInstance().rotate(bitmap, 90)
                        ExifInterface.ORIENTATION_ROTATE_180 -> bitmap = ImageHelper.getInstance().rotate(bitmap, 180)
                        ExifInterface.ORIENTATION_ROTATE_270 -> bitmap = ImageHelper.getInstance().rotate(bitmap, 270)
                        ExifInterface.ORIENTATION_TRANSPOSE -> {
                        }
                        ExifInterface.ORIENTATION_TRANSVERSE -> {
                        }
                        else -> {
                        }
                    }

                    // The rotated bitmap is re-encoded as JPEG at quality 100 and written over the
                    // captured file. Later readers of filePath therefore see the upright image,
                    // not the EXIF-tagged one.
                    val stream = ByteArrayOutputStream()
                    bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    // A write failure is only logged; execution continues to showImageDescription
                    // with whatever the file holds.
                    try {
                        val fos = FileOutputStream(file)
                        fos.write(stream.toByteArray())
                        fos.flush()
                        fos.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    val imageBytes: ByteArray = stream.toByteArray()

                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Both this call and the imagePath assignment run even when the try block threw.
                showImageDescription(filePath)
                imagePath = filePath
            }

            override fun onVideoRecorded(filePath: String) {

            }
        }
    }

    /**
     * Pauses the camera and replaces it in the shared container with the confirmation fragment for
     * the given file. The record button stays hidden, which onResume relies on.
     */
    private fun showImageDescription(filePath: String) {
        cameraFragment?.onPause()
        recordButton!!.visibility = View.GONE
        flashSwitchView!!.visibility = View.GONE
        cameraSwitchView!!.visibility = View.GONE
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        imageDescriptionLayout!!.visibility = View.VISIBLE

        // CameraConfirmationFragment gets the file path and the video flag; the description field
        // it shows lives in imageDescriptionLayout.
        val cameraConfirmationFragment = CameraConfirmationFragment.newInstance(filePath, videoMode)
        val ft = supportFragmentManager?.beginTransaction()
        ft?.replace(R.id.bringbax_photo_container, cameraConfirmationFragment)
        ft?.commit()
    }


    /**
     * With a model, the result carries a one-element JSON array under imageItems plus the caller's
     * position. With null, an empty Intent is returned with the given code.
     */
    private fun finishWithResult(resultCode: Int, imageModel: ImageModel?) {
        val data = Intent()
        if (imageModel != null) {
            val jsonArray = JSONArray()
            jsonArray.put(imageModel.toJson())
            data.putExtra("imageItems", jsonArray.toString())
            data.putExtra("position", args.position as Serializable?)
        }
        setResult(resultCode, data)
        finish()
    }

    /**
     * Reads the typed description and returns it with imagePath and bucketPath under result code
     * 301. That is the same code and imageItems key that onActivityResult uses for picked media,
     * so the caller can treat both alike.
     */
    private fun sendResult() {
        try {
            imageDescriptionLayout!!.visibility = View.GONE
            // Only an explicit false takes this branch; a null uploadInActivity goes to the else
            // branch.
            if (args.uploadInActivity == false) {
                var desc = ""
                desc = imageDescriptionLayout!!.findViewById<TextView>(R.id.editText_imageDescription).text.toString()

                val imageModel = ImageModel()
                imageModel.localImageUrl = imagePath
                imageModel.remoteImageUrl = bucketPath
                imageModel.description = desc

                finishWithResult(301, imageModel)
            } else {
                val imageFile = File(imagePath)
                val uri = Uri.fromFile(imageFile)
                val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri)
                val baos = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                val byteArrayImage = baos.toByteArray()
                val encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT)
            }
        } catch (e: Exception) {
            throw e
        }

    }

    /**
     * Asks for camera and storage permission if either is missing, but continues to set up the
     * fragment without waiting for the answer. onRequestPermissionsResult calls back in once the
     * user decides.
     */
    private fun startCamera() {
        val cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        val saveImagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        val listPermissionsNeeded = ArrayList<String>()

        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA)
        }

        if (saveImagePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        // Request code 628 is the one onRequestPermissionsResult checks for.
        if (listPermissionsNeeded.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toTypedArray(), 628)
        }

        if (cameraFragment == null) {
            cameraFragment = CameraFragment.newInstance(buildConfiguration())
        }
        cameraFragment ?: return
        // The isAdded check keeps repeated calls from onResume or the permission callback from
        // adding the same fragment twice.
        if (!cameraFragment!!.isAdded) {
            cameraFragment?.setStateListener(createCameraListener())
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.bringbax_photo_container, cameraFragment!!)
            // commitAllowingStateLoss lets the transaction go through even if the activity state
            // was already saved.
            transaction.commitAllowingStateLoss()
            recordButton!!.isEnabled = true
        }
    }

    /**
     * With true, the flash switch is hidden and, if it was activated, shown as off while the
     * fragment toggles its flash mode. With false, the switch is made visible.
     */
    fun setFlashEnabled(enabled: Boolean) {
        if (enabled) {
            flashSwitchView!!.visibility = View.GONE
            if (flashSwitchView!!.isActivated) {
                flashSwitchView!!.displayFlashOff()
                cameraFragment?.toggleFlashMode()
            }
        } else if (!enabled) {
            flashSwitchView!!.visibility = View.VISIBLE
        }
    }

    /**
     * The camera and flash values passed here are constants from the camera library's
     * configuration; with videoMode false only setCamera(7) and setMediaAction(0) apply.
     */
    private fun buildConfiguration(): Configuration {
        val cameraConfigurationBuilder = Configuration.Builder()
        if (!videoMode) {
            cameraConfigurationBuilder.setCamera(7)
        } else {
            cameraConfigurationBuilder.setCamera(6)
            cameraConfigurationBuilder.setFlashMode(2)

            flashSwitchView!!.visibility = View.GONE
        }
        cameraConfigurationBuilder.setMediaAction(0)

        return cameraConfigurationBuilder.build()
    }

    /**
     * Each camera or storage entry is checked on its own. A denial finishes the activity, and each
     * grant calls startCamera, whose isAdded check absorbs the repeated call.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 628) {
            for (i in permissions.indices) {
                if (permissions[i] == Manifest.permission.CAMERA || permissions[i] == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        finish()
                    } else {
                        startCamera()
                    }
                }

            }
        }
    }

    override fun onFragmentInteraction(uri: Uri) {

    }

    /**
     * Handles only the picker started in onCreate under request code 1301; other request codes
     * fall through to super only.
     */
    @SuppressLint("Recycle")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == 1301) {
            // Cancelling the picker cancels this screen too, so the caller sees RESULT_CANCELED
            // rather than an empty 301 result.
            if (resultCode == Activity.RESULT_CANCELED) {
                setResult(Activity.RESULT_CANCELED)
                finish()
            } else {
                val data = Intent()
                val jsonArray = JSONArray()
                val videoUris = ArrayList<Uri>()
                if (intent != null) {
                    val uri: Uri? = intent!!.data
                    // A single pick arrives in data with no clipData. A MIME type containing
                    // "video" is kept as a URI; anything else is decoded as an image.
                    if (uri != null && intent.clipData == null && contentResolver.getType(uri)?.contains("video") == true) {
                        videoUris.add(uri)
                    } else if (uri != null && intent.clipData == null) {
                        val type = contentResolver.getType(uri)
                        val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri)
                        // The picked image is saved at quality 100 to a new temp file in cacheDir.
                        // The ImageModel then points to this local copy rather than the content
                        // URI.
                        val path = ImageHelper.getInstance().saveBitmap(File.createTempFile("temp", "item", cacheDir), bitmap, 100)

                        val imageModel = ImageModel()
                        imageModel.setLocalImageUrl(path.absolutePath)
                        imageModel.setRemoteImageUrl(bucketPath)

                        jsonArray.put(imageModel.toJson())
                    }
                }
                // Several items picked: images are copied to the cache, videos are passed on as URIs
                if (intent != null) {
                    val clipData = intent!!.clipData
                    if (clipData != null) {
                        val selectedImageUris = ArrayList<Uri>()
                        // Each image also goes through a query of the DATA column. Its path is
                        // taken only when the cursor has a first row and the column exists; the
                        // cursor is closed in either case.
                        val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                        val imagesPath = ArrayList<String>()
                        for (i in 0 until clipData.itemCount) {
                            val item = clipData.getItemAt(i)
                            val uri1 = item.uri
                            val type = contentResolver.getType(uri1)
                            if (type.contains("image")) {
                                selectedImageUris.add(uri1)
                                val cursor = contentResolver.query(uri1, filePathColumn, null, null, null)
                                if (cursor != null) {
                                    val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                                    if (cursor.moveToFirst() && columnIndex >= 0) {
                                        val picturePath = cursor.getString(columnIndex)
                                        imagesPath.add(picturePath)
                                    }
                                    cursor.close()
                                }
                            } else if (type.contains("video")) {
                                videoUris.add(uri1)
                            }
                        }
                        // Images are copied to the cache after the loop, in selection order. For
                        // example, picking two images and one video gives a two-element imageItems
                        // array and a one-element videoUris list.
                        for (uri2 in selectedImageUris) {
                            val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri2)
                            val path = ImageHelper.getInstance().saveBitmap(File.createTempFile("temp", "item", cacheDir), bitmap, 100)

                            val imageModel = ImageModel()
                            imageModel.setLocalImageUrl(path.absolutePath)
                            imageModel.setRemoteImageUrl(bucketPath)

                            jsonArray.put(imageModel.toJson())
                        }

                    }
                }
                // All three extras are set even when nothing was picked, giving an empty JSON
                // array and an empty video list.
                data.putExtra("imageItems", jsonArray.toString())
                data.putExtra("videoUris", videoUris as Serializable)
                data.putExtra("position", args.position as Serializable?)
                setResult(301, data)
                finish()
            }
        }
    }

    /**
     * Only the flash callbacks and photo setup do anything. The flash callbacks keep the switch's
     * icon in step with the fragment, and photo setup reveals the capture and switch controls once
     * the camera is ready.
     */
    private fun createCameraListener(): CameraFragmentStateListener {
        return object : CameraFragmentStateListener {
            override fun onCurrentCameraBack() {

            }

            override fun shouldRotateControls(code: Int) {

            }

            override fun onCurrentCameraFront() {
            }

            override fun onFlashAuto() {
                flashSwitchView!!.displayFlashAuto()
            }

            override fun onFlashOn() {
                flashSwitchView!!.displayFlashOn()
            }

            override fun onFlashOff() {
                flashSwitchView!!.displayFlashOff()
            }

            /**
             * This is where the record button becomes visible after startCamera. The button's
             * visibility is what onResume later checks before starting the camera again.
             */
            override fun onCameraSetupForPhoto() {
                recordButton!!.visibility = View.VISIBLE
                recordProgressBar!!.visibility = View.INVISIBLE
                cameraSwitchView!!.visibility = View.VISIBLE
            }

            override fun onCameraSetupForVideo() {

            }

            override fun onRecordStateVideoReadyForRecord() {

            }

            override fun onRecordStateVideoInProgress() {

            }

            override fun onRecordStatePhoto() {

            }

            override fun onStopVideoRecord() {

            }

            override fun onStartVideoRecord(outputFile: File) {

            }
        }
    }
}
