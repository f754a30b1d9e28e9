package com.rendatia.januslock.utilities

import android.content.Context
import com.rendatia.januslock.data.AppDatabase
import com.rendatia.januslock.data.ProfileRepository
import com.rendatia.januslock.viewmodels.ProfileViewModelFactory

/**
 * Builds the objects the screens need, so they never create a database or repository themselves.
 */
object InjectorUtils {

    private fun getProfileRepository(context: Context): ProfileRepository {
        return ProfileRepository.getInstance(AppDatabase.getInstance(context.applicationContext).profileDao())
    }

    /**
     * A null username (no current user stored) loads the profile of "".
     */
    fun provideProfileViewModelFactory(context: Context, username: String?): ProfileViewModelFactory {
        return ProfileViewModelFactory(getProfileRepository(context), username ?: "")
    }
}
