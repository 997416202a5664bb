/*
 * Holds the settings a camera screen is launched with, and rebuilds them from an Intent's extras
 * so that both sides share key names and defaults.
 */
package com.zalravex.travelensa.view.activites.Camera.model

import android.content.Intent

/**
 * When built directly, wantedFileSize defaults to 10*1024, which is 10240.
 */
data class CameraActivityDispatcher(val requestCode: Int,
                                    val hasAction: Boolean,
                                    val uploadInActivity: Boolean? = false,
                                    val wantedFileSize: Int = 10*1024,
                                    val keepCacheFile: Boolean? = false,
                                    val bucketPath: String? = null,
                                    val activity: String? = null,
                                    val position: Int? = null,
                                    val type: String? = null,
                                    val fromChat: Boolean? = null){
    companion object {
        /**
         * Missing keys fall back to Bundle defaults, not to the constructor's. An absent fileSize
         * gives 0 rather than 10240, absent booleans give false, and requestCode gives 10.
         * activity is always null. position is null only when its key is absent, so a stored 0
         * stays 0.
         */
        fun fromIntent(intent: Intent) = CameraActivityDispatcher(
                requestCode = intent.extras.getInt("requestCode", 10),
                hasAction = intent.extras.getBoolean("actionMode", false),
                uploadInActivity = intent.extras.getBoolean("uploadInActivity"),
                wantedFileSize = intent.extras.getInt("fileSize"),
                keepCacheFile = intent.extras.getBoolean("keepCacheFile"),
                bucketPath = intent.extras.getString("bucketPath"),
                activity = null,
                position = if (intent.extras.containsKey("position")) intent.extras.getInt("position") else null,
                type = intent.extras.getString("type"),
                fromChat = intent.extras.getBoolean("fromChat", false)
        )
    }
}
