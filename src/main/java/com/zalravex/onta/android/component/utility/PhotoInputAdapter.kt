/*
 * Shows a list of photos as RecyclerView rows and forwards row taps to a PhotoActionListener. Each
 * ImageModel is wrapped in an ImageSelectionModel and kept in viewModels, which getItemCount and
 * onBindViewHolder read by position. addItem appends a model and notifies the view. For each row,
 * bind picks an image source and sets the progress and upload-failed views from the model's
 * selected and isDefault flags. It then attaches new click listeners that hold that model and
 * position.
 */
package com.zalravex.onta.android.component.utility

import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.bumptech.glide.BitmapTypeRequest
import com.bumptech.glide.Glide

import com.zalravex.onta.android.model.ImageModel
import com.zalravex.onta.android.model.ImageSelectionModel

import fr.castorflex.android.circularprogressbar.CircularProgressBar

import id.code.onta.android.R

/**
 * viewModels wraps list one to one. When editable and showAddButton, one blank model is appended, so
 * two images give three rows.
 */
class PhotoInputAdapter(
    private var list: List<ImageModel> = mutableListOf(),
    private val showAddButton: Boolean,
    private val readOnly: Boolean,
    private val listener: PhotoActionListener,
    private val layoutResId: Int = R.layout.photo_input_row
) :
    RecyclerView.Adapter<PhotoInputAdapter.PhotoViewHolder>() {

    /**
     * Row callbacks. Inside this adapter, onChanged is called only from init, and the other three
     * come from the row click listeners.
     */
    interface PhotoActionListener {
        fun onUploadRetry(viewModel: ImageSelectionModel)
        fun onPhotoClick(viewModel: ImageSelectionModel, position: Int)
        fun onRemove(viewModel: ImageSelectionModel, position: Int)
        fun onChanged()
    }

    /**
     * Public and mutable, and the row count is read from its size. Code that changes it directly
     * must also call the matching notify method.
     */
    var viewModels: MutableList<ImageSelectionModel> = mutableListOf()

    init {
        list.forEach {
            viewModels.add(ImageSelectionModel(it))
        }

        // In read-only mode neither onChanged nor the blank add row happens. Otherwise onChanged
        // fires first and the add row is appended after it.
        if (!readOnly) {
            listener.onChanged()
            if (showAddButton) {
                addItem()
            }
        }
    }

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        holder.bind(viewModels[position], position, listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
        return PhotoViewHolder(v)
    }

    override fun getItemCount(): Int {
        return viewModels.size
    }

    /**
     * viewModel is always appended at the end, and position is used only for notifyItemInserted.
     * Its default is the size before the add, which is the new row's index: with two rows, it is
     * 2.
     */
    fun addItem(
        viewModel: ImageSelectionModel = ImageSelectionModel(),
        position: Int = viewModels.size
    ) {
        viewModels.add(viewModel)
        notifyItemInserted(position)
    }

    class PhotoViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * With a bitmap in memory, a photo tap asks for an upload retry. Without one, it asks to
         * pick a photo unless the model is selected; a selected model with no bitmap ignores the
         * tap.
         */
        private class PhotoClickListener(
            private val viewModel: ImageSelectionModel,
            private val listener: PhotoActionListener,
            private val position: Int
        ) : View.OnClickListener {
            override fun onClick(v: View?) {
                if (viewModel.imageItem.imageBitmap != null) {
                    listener.onUploadRetry(viewModel)
                } else if (!viewModel.selected) {
                    listener.onPhotoClick(viewModel, position)
                }
            }
        }

        /**
         * It is attached to the upload-failed layout, yet it reports onRemove with the position
         * that was given to bind.
         */
        private class UploadRetryClickListener(
            private val listener: PhotoActionListener, private val viewModel: ImageSelectionModel,
            private val position: Int
        ) : View.OnClickListener {
            override fun onClick(v: View?) {
                listener.onRemove(viewModel, position)
            }
        }

        fun bind(viewModel: ImageSelectionModel, position: Int, listener: PhotoActionListener) {
            // Local file first, then the in-memory bitmap, then the remote URL, else the placeholder
            run loadImage@{
                // A null or blank local path falls through to the next source instead of loading.
                viewModel.imageItem.localImageUrl?.let {
                    if (!it.isBlank()) {
                        val request: BitmapTypeRequest<String> =
                            Glide.with(itemView.context).load(it).asBitmap()
                        request.into(itemView.findViewById<ImageView>(R.id.imageView_photoImage))
                        return@loadImage
                    }
                }

                // Reached only when no usable local path exists.
                viewModel.imageItem.imageBitmap?.let {
                    val request: BitmapTypeRequest<Bitmap> =
                        Glide.with(itemView.context).load(viewModel.imageItem.imageBitmap)
                            .asBitmap()
                    request.into(itemView.findViewById<ImageView>(R.id.imageView_photoImage))
                    return@loadImage
                }

                viewModel.imageItem.remoteImageUrl?.let {
                    if (!it.isBlank()) {
                        val request: BitmapTypeRequest<String> =
                            Glide.with(itemView.context)
                                .load(it).asBitmap()
                        request.into(itemView.findViewById<ImageView>(R.id.imageView_photoImage))
                        return@loadImage
                    }
                }

                // Reached when the bitmap is null and both URLs are null or blank.
                itemView.findViewById<ImageView>(R.id.imageView_photoImage)
                    .setImageResource(R.drawable.asseet_39_ic_photo_placeholder_white)
            }

            val progressBar: CircularProgressBar = itemView.findViewById(R.id.progress)
            // The progress view shows while the model is selected. INVISIBLE, not GONE, keeps its
            // space in the layout.
            progressBar.visibility =
                if (viewModel.selected) View.VISIBLE else View.INVISIBLE
            val relativeLayoutUploadFailed: RelativeLayout =
                itemView.findViewById(R.id.relativeLayout_uploadFailed)
            // The upload-failed overlay is visible for every model whose isDefault is false.
            relativeLayoutUploadFailed.visibility =
                if (viewModel.isDefault) View.GONE else View.VISIBLE

            // Listeners are replaced on every bind, so a recycled view reports the model and
            // position it was last bound to.
            itemView.findViewById<RelativeLayout>(R.id.relativeLayout_uploadFailed)
                .setOnClickListener(
                    UploadRetryClickListener(
                        listener,
                        viewModel, position
                    )
                )
            itemView.findViewById<ImageView>(R.id.imageView_photoImage)
                .setOnClickListener(
                    PhotoClickListener(
                        viewModel,
                        listener, position
                    )
                )
        }
    }
}
