/*
 * Writes debug lines under the "images" tag when run. The first line shows the bitmap or "null".
 * The second shows the remote image URL beside the selected item's local URL. Running it does
 * nothing else.
 */
package com.zalravex.onta.android.activity.marketplace.sellerstore.createservice

import android.graphics.Bitmap
import android.util.Log
import com.zalravex.onta.android.model.ImageModel
import com.zalravex.onta.android.model.ImageSelectionModel

class BitmapLogRunnable(private val bitmap: Bitmap?,
                            private val imageModel: ImageModel,
                            private val imageSelection: ImageSelectionModel) : Runnable {

    override fun run() {
        Log.d("images", "bitmap : ${bitmap ?: "null"}")
        Log.d("images", "${imageModel.remoteImageUrl}, ${imageSelection.imageItem.localImageUrl}")
    }
}
