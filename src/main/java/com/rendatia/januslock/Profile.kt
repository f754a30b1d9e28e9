/*
 * Room entity for the profile table. It has one row per username, which is the primary key, and
 * holds a data string and a last-update Date stored through Converters.
 */
package com.rendatia.januslock

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.rendatia.januslock.data.Converters
import java.util.Date

@Entity(tableName = "profile")
data class Profile(
    @PrimaryKey
    @ColumnInfo(name = "username")
    val username: String,

    @ColumnInfo(name = "data")
    val data: String,

    @TypeConverters(Converters::class)
    val lastUpdate: Date,
)
