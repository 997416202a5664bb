/*
 * Holds one image slot's selection, default and upload flags, plus an optional local Uri.
 */
package com.zalravex.onta.android.model

import android.net.Uri

 class ImageSelectionModel(
    val imageItem: ImageModel = ImageModel(), val selected: Boolean = false,
    val isDefault: Boolean = true,
    val uploaded: Boolean = false,
    var imageUri: Uri?=null
)
