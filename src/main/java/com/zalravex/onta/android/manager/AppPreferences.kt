/*
 * Holds app settings and cached data in two private SharedPreferences files behind one
 * process-wide instance. init must run before any other call, since both files are lateinit fields
 * and are unset until then. On the first init, the video autoplay and loop flags are seeded to
 * true. Most entries live in the main file, which clear wipes, while loadUserProfile reads the
 * separate userModel file.
 */
package com.zalravex.onta.android.manager

import android.content.Context
import android.content.SharedPreferences
import id.code.onta.android.model.user.UserModel
import org.json.JSONObject

class AppPreferences {

    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var userModelSharedPreferences: SharedPreferences

    fun init(context: Context) {

        sharedPreferences = context.getSharedPreferences("ontaUserConfigurations", Context.MODE_PRIVATE)
        userModelSharedPreferences = context.getSharedPreferences("userModel", Context.MODE_PRIVATE)

        // Seeding only missing keys keeps a user's choice. The getters default to false, so the
        // flags read false if init has not seeded them since the last clear.
        if (!sharedPreferences.contains("loopVideo")) {
            setLoopVideo(true)
        }

        if (!sharedPreferences.contains("startVideo")) {
            setStartVideo(true)
        }
    }

    fun setCacheTimeline(cacheTimeline: JSONObject) {

        val edit = sharedPreferences.edit()
        edit.putString("cacheTimeline", cacheTimeline.toString())
        edit.apply()
    }

    fun getCacheTimeline(): JSONObject? {

        val cacheString = sharedPreferences.getString("cacheTimeline", null)
        return if (cacheString != null) {
            // Throws JSONException if the stored text is not a valid JSON object.
            JSONObject(cacheString)
        } else {
            null
        }
    }

    fun setUserModel(model: UserModel?) {
        // A null model stores a null string, which SharedPreferences treats as removing the key,
        // so getUserModel then returns null.
        val toSet = model?.toJsonObject()?.toString()
        val edit = sharedPreferences.edit()
        edit.putString("userModel", toSet)
        edit.apply()
    }

    fun loadUserProfile(): UserModel {
        val userModel = UserModel()
        userModel.fullName = userModelSharedPreferences.getString("fullName", null)
        userModel.profilePhoto = userModelSharedPreferences.getString("profilePhoto", null)
        userModel.nickName = userModelSharedPreferences.getString("nickName", null)
        return userModel
    }

    fun getUserModel(): UserModel? {
        val userModelString = sharedPreferences.getString("userModel", null)
        if (userModelString != null) {
            return UserModel(JSONObject(userModelString))
        }
        return null
    }

    fun setBankAccountId(id: Long) {

        val edit = sharedPreferences.edit()
        edit.putLong("bankAccountId", id)
        edit.apply()
    }

    fun getBankAccountId(): Long {

        // -1 means no account has been chosen.
        return sharedPreferences.getLong("bankAccountId", -1)
    }

    fun setPaypalAccountId(paypalAccountId: Long) {

        val edit = sharedPreferences.edit()
        edit.putLong("paypaylAccountSelectedId", paypalAccountId)
        edit.apply()
    }

    fun getPaypalAccountId(): Long {

        return sharedPreferences.getLong("paypaylAccountSelectedId", -1)
    }

    var authToken: String?
        get() {

        val authToken = sharedPreferences.getString("authToken", null)
        if (authToken != null) {
            // The check ignores case but only "Bearer" and "bearer" are removed, and the space
            // after them stays. For example, "Bearer abc" returns " abc".
            return if (authToken.contains("Bearer", true)) {
                authToken.replace("Bearer", "").replace("bearer", "")
            } else {
                authToken
            }
        } else {
            return null
        }
    }
        set(authToken) {
        val edit = sharedPreferences.edit()
        edit.putString("authToken", authToken)
        edit.apply()
    }

    fun setMidtransToken(midTransAuthToken: String?) {
        val edit = sharedPreferences.edit()
        // Null or blank tokens are skipped, so an earlier stored token is kept.
        if (midTransAuthToken.isNullOrBlank()) {
            return
        }
        edit.putString("midtransToken", midTransAuthToken)
        edit.apply()
    }

    fun setStartVideo(isEnable: Boolean) {

        val edit = sharedPreferences.edit()
        edit.putBoolean("startVideo", isEnable)
        edit.apply()
    }

    fun isStartVideo(): Boolean {
        return sharedPreferences.getBoolean("startVideo", false)
    }

    fun setLoopVideo(isEnable: Boolean) {

        val edit = sharedPreferences.edit()
        edit.putBoolean("loopVideo", isEnable)
        edit.apply()
    }

    fun isLoopVideo(): Boolean {
        return sharedPreferences.getBoolean("loopVideo", false)
    }

    fun clear() {

        sharedPreferences.edit().clear().apply()
    }

    companion object {

        /**
         * Created eagerly when the class loads. Its preferences stay unset until init is called.
         */
        private var instance = AppPreferences()

        fun getInstance(): AppPreferences {
            return instance
        }
    }
}
