/*
 * Serves a user's profile from the local database while refreshing it from the web service.
 * getProfile starts the refresh and returns the DAO's LiveData at once, so observers see any
 * cached row first and then the new row once the response is stored as JSON with the current time.
 */
package com.rendatia.januslock.data

import android.util.Log
import androidx.lifecycle.LiveData
import com.rendatia.januslock.Profile
import com.rendatia.januslock.Webservice
import com.rendatia.januslock.service.responses.ProfileResponse
import com.google.gson.Gson
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class ProfileRepository( private val profileDao: ProfileDao) {

    // For Singleton instantiation
    companion object {
        @Volatile private var instance: ProfileRepository? = null

        /**
         * The unlocked check skips locking once an instance exists, and the second check inside
         * the lock stops two threads from both constructing one; later calls ignore their
         * profileDao argument.
         */
        fun getInstance(profileDao: ProfileDao) =
            instance ?: synchronized(this) {
                instance ?: ProfileRepository(profileDao).also { instance = it }
            }
    }

    // Fetches the profile from the web service and caches it in the database
    private fun refreshProfile(username: String){
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val response = Webservice.getInstance(null).service.getProfile().await()
                if (response.isSuccessful){
                    val result: ProfileResponse = response.body()!!
                    Log.d("janusLog:refreshProfile",result.toString())
                    // The insert runs on the IO dispatcher to keep database work off the main
                    // thread, and awaiting it lets the surrounding catch log any insert failure.
                    async (Dispatchers.IO){
                        val gson = Gson()
                        val json = gson.toJson(result)
                        val date = Date()
                        profileDao.insertProfile(Profile(username,json,date))
                    }.await()
                }
            } catch (e: Exception) {
                Log.e("janusLog:refreshprofile",e.toString())
            }
        }
    }

    fun getProfile(username: String) : LiveData<Profile>{
        refreshProfile(username)
        return profileDao.getProfile(username)
    }

}
