/*
 * Reads typed values from a JSONObject without throwing. Each getter wraps the matching org.json
 * getter, and on JSONException (missing key or unconvertible value) it logs the message at info
 * level and returns a default of 0, empty string, false or null. Callers therefore cannot tell a
 * missing key from a stored zero or false. A single shared instance is returned by getInstance.
 */
package com.zalravex.onta.android.dialog

import android.util.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class JsonReader {

    fun getLongAttribute(jsonObject: JSONObject, attributeName: String): Long {
        var result: Long
        try {
            // org.json coerces numeric strings, so a string value such as "42" also yields 42.
            result = jsonObject.getLong(attributeName)
        } catch (exception: JSONException) {
            Log.i(this.javaClass.canonicalName, exception.localizedMessage)
            result = 0L
        }
        return result
    }

    fun getIntAttribute(jsonObject: JSONObject, attributeName: String): Int {
        var result: Int
        try {
            // A fractional number is truncated, so 3.9 yields 3.
            result = jsonObject.getInt(attributeName)
        } catch (exception: JSONException) {
            Log.i(this.javaClass.canonicalName, exception.localizedMessage)
            result = 0
        }
        return result
    }

    fun getDoubleAttribute(jsonObject: JSONObject, attributeName: String): Double {
        var result: Double
        try {
            result = jsonObject.getDouble(attributeName)
        } catch (exception: JSONException) {
            Log.i(this.javaClass.canonicalName, exception.localizedMessage)
            result = 0.0
        }
        return result
    }

    fun getStringAttribute(jsonObject: JSONObject, attributeName: String): String {
        var result: String
        try {
            result = jsonObject.getString(attributeName)
            // A JSON null is read back as the text "null", so it is mapped to empty here. A real
            // string "null" becomes empty too.
            result = if (result == "null") "" else result
        } catch (exception: JSONException) {
            Log.i(this.javaClass.canonicalName, exception.localizedMessage)
            result = ""
        }
        return result
    }

    fun getBooleanAttribute(jsonObject: JSONObject, attributeName: String): Boolean {
        var result: Boolean
        try {
            result = jsonObject.getBoolean(attributeName)
        } catch (exception: JSONException) {
            Log.i(this.javaClass.canonicalName, exception.localizedMessage)
            result = false
        }
        return result
    }

    fun getJsonArrayAttribute(jsonObject: JSONObject, attributeName: String): JSONArray? {
        var result: JSONArray?
        try {
            // Null is returned both when the key is absent and when it holds something other than
            // an array.
            result = jsonObject.getJSONArray(attributeName)
        } catch (exception: JSONException) {
            Log.i(this.javaClass.canonicalName, exception.localizedMessage)
            result = null
        }
        return result
    }

    fun getJsonObjectAttribute(jsonObject: JSONObject, attributeName: String): JSONObject? {
        var result: JSONObject?
        try {
            result = jsonObject.getJSONObject(attributeName)
        } catch (exception: JSONException) {
            Log.i(this.javaClass.canonicalName, exception.localizedMessage)
            result = null
        }
        return result
    }

    companion object {
        /**
         * Created eagerly with the class, and every getInstance call returns this same object.
         */
        private var instance: JsonReader = JsonReader()

        @JvmStatic
        fun getInstance(): JsonReader {
            return instance
        }
    }
}
