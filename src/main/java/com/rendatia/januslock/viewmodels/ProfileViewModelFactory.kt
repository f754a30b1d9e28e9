/*
 * Factory that gives ViewModelProvider a ProfileViewModel holding the supplied repository and
 * username.
 */
package com.rendatia.januslock.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.rendatia.januslock.data.ProfileRepository
import com.rendatia.januslock.ui.main.ProfileViewModel

class ProfileViewModelFactory(private val repository: ProfileRepository, private val username: String) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Returns that type whatever modelClass asks for; the cast is unchecked.
        return ProfileViewModel(repository, username) as T
    }
}
