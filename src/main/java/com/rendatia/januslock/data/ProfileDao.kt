/*
 * Room access to Profile rows: read one user's profile as LiveData, or insert one, replacing any
 * conflicting row.
 */
package com.rendatia.januslock.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.rendatia.januslock.Profile

@Dao
interface ProfileDao {

    /**
     * The LiveData re-emits whenever the profile table changes and holds null if no row matches.
     */
    @Query("SELECT * FROM profile where username = :username")
    fun getProfile(username: String): LiveData<Profile>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertProfile(profile: Profile)

}
