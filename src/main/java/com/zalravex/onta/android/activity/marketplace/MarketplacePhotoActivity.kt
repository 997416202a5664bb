/*
 * Shows a swipeable, zoomable gallery of the image URLs passed in the intent and lets the user
 * save the image on screen to the public Pictures folder. The inner adapter downloads each page's
 * image file through Glide into a zoomable photo view with a loading, error and retry view. The
 * download menu item either asks for storage permission, whose result callback resumes the
 * download, or downloads at once. Both paths take the URL from allUrl at the pager's current
 * index, so the saved image is the page being shown.
 */
package com.zalravex.onta.android.activity.marketplace

import android.Manifest
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.v4.view.PagerAdapter
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.davemorrissey.labs.subscaleview.ImageSource
import com.zalravex.onta.android.activity.BaseActivity
import id.code.onta.android.App
import id.code.onta.android.R
import id.code.onta.android.binding.PhotoSlideBinding
import id.code.onta.android.component.RemoteConfig
import kotlinx.android.synthetic.main.activity_marketplace_photo.*
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class MarketplacePhotoActivity : BaseActivity() {

    lateinit var allUrl: List<String>
    lateinit var url: String
    private var startPosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_marketplace_photo)

        url = intent.getStringExtra("URL")
        // ALL_URLS feeds both the pager's page count and the download lookup; POSITION defaults to
        // the first page when absent.
        allUrl = intent.getStringArrayListExtra("ALL_URLS")
        startPosition = intent.getIntExtra("POSITION", 0)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        photoViewPager.adapter = PhotoPagerAdapter(this)

        // Set after the adapter is attached so the pager has pages to select; with POSITION 3 the
        // fourth URL is shown first.
        photoViewPager.currentItem = startPosition

        photoViewPagerIndicator.setupViewPager(photoViewPager)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_download_img, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.downloadImage){
            // On API 22 and lower the permission is granted at install, so the download starts here.
            if(Build.VERSION.SDK_INT>22){
                // Request code 200 ties this request to the check in onRequestPermissionsResult,
                // which starts the download when granted.
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 200)
            } else {
                downloadImage(allUrl[photoViewPager.currentItem])
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                                  grantResults: IntArray) {
        // An interrupted permission request delivers empty result arrays
        if (requestCode == 200 && grantResults.isNotEmpty() && grantResults[0] == 0) {
            // Reached only when the first result is 0, PackageManager.PERMISSION_GRANTED; a denial
            // does nothing and shows no message.
            downloadImage(allUrl[photoViewPager.currentItem])
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun downloadImage(url: String) {
        // Indeterminate dialog that is dismissed once the bitmap is ready or the load fails.
        val progressDialog: ProgressDialog = ProgressDialog.show(this, "", "Downloading. Please wait...", true)

        Glide.with(this)
                .load(url)
                .asBitmap()
                .into(object : SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                    override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                        progressDialog.dismiss()
                        Toast.makeText(this@MarketplacePhotoActivity,
                                "Download failed", Toast.LENGTH_SHORT).show()
                    }

                    override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>) {
                        progressDialog.dismiss()
                        // The name is Onta_ plus the current time to the second in the
                        // yyyyMMdd_HHmmss pattern, so two saves within the same second get the
                        // same name and the FileOutputStream replaces the first file.
                        val date = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
                        val imageName = "Onta_" + date + ".jpg"
                        val path = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES).toString()

                        val dir = File(path, "Onta")
                        // mkdir creates only the Onta folder inside Pictures and its false result,
                        // such as when the folder exists, is ignored; a failed creation surfaces
                        // as the IOException below.
                        dir.mkdir()
                        try {
                            val file = File(dir, imageName)
                            Log.i("onResourceReady: ", file.path)
                            val stream = FileOutputStream(file)
                            resource.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                            stream.close()
                            Toast.makeText(this@MarketplacePhotoActivity,
                                    "Saved in ${file.absolutePath}", Toast.LENGTH_SHORT).show()
                        } catch (e1: IOException) {
                            e1.printStackTrace()
                            Toast.makeText(this@MarketplacePhotoActivity,
                                    "Failed to save image", Toast.LENGTH_SHORT).show()
                        }
                    }
                })
    }

    /**
     * Creates one page view per URL, reading the activity's allUrl directly; the root view
     * returned from instantiateItem is the key that isViewFromObject compares and destroyItem
     * removes.
     */
    inner class PhotoPagerAdapter constructor(private val context: Context) : PagerAdapter() {
        private val inflater: LayoutInflater = context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun getCount(): Int {
            return allUrl.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val binding = PhotoSlideBinding.inflate(LayoutInflater.from(context))

            val url = allUrl[position]
            bindImage(container, binding, url)

            container.addView(binding.root)
            return binding.root
        }

        private fun bindImage(container: ViewGroup, binding: PhotoSlideBinding, url: String) {
            if (container.context == null) return
            binding.errorView.isLoading = true
            // The Glide target is kept in the root view's tag; downloadOnly fetches the original
            // file and hands its File to PhotoImageTarget rather than a decoded bitmap.
            binding.root.tag = Glide.with(container.context)
                    .load(url)
                    .downloadOnly(PhotoImageTarget(binding))

            // Retry re-runs the whole bind with the same container, binding and URL, showing the
            // loading state again and starting a fresh request.
            binding.errorView.setOnErrorRetryListener{
                bindImage(container, binding, url)
            }
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        private inner class PhotoImageTarget constructor(private val binding: PhotoSlideBinding) : SimpleTarget<File>() {

            override fun onResourceReady(resource: File, glideAnimation: GlideAnimation<in File>) {
                binding.photoView.maxScale = 8.0f
                binding.photoView.setImage(ImageSource.uri(Uri.fromFile(resource)))
                // Opens at scale 1.1 centered on half of the remote imageDimension in both axes;
                // with a dimension of 1000 the center is (500, 500), and the user can zoom up to 8
                // times.
                binding.photoView.setScaleAndCenter(
                        1.1f,
                        PointF(
                                (RemoteConfig.getInstance().imageDimension / 2).toFloat(),
                                (RemoteConfig.getInstance().imageDimension / 2).toFloat()
                        )
                )
                binding.errorView.hideAll()
            }

            override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                // The page keeps the retry listener set in bindImage, so the error view can start
                // the load again.
                App.logError("loadSlideImage", e, true)
                binding.errorView.showError(App.getErrorMessage(e))
            }
        }
    }

}
