package com.rendatia.januslock.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.rendatia.januslock.Profile
import com.rendatia.januslock.data.ProfileRepository

/**
 * Holds the cached profile of one user. The LiveData comes from the database, so every refresh
 * that fetchProfile starts reaches the observers when its row is written.
 */
class ProfileViewModel(
    private val repository: ProfileRepository,
    private val username: String
) : ViewModel() {

    /**
     * Asking the repository once here also starts the first refresh from the web service.
     */
    @get:JvmName("profileLiveData")
    val profile: LiveData<Profile> = repository.getProfile(username)

    /**
     * The same LiveData as [profile], for the callers that read it as a function.
     */
    fun getProfile(): LiveData<Profile> = profile

    /**
     * Starts a new refresh; the result arrives through [profile], not through the return value.
     */
    fun fetchProfile() {
        repository.getProfile(username)
    }
}
