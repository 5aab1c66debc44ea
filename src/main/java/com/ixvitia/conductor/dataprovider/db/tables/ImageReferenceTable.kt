package com.ixvitia.conductor.dataprovider.db.tables

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * storedAt is when the reference was added, in milliseconds.
 */
@Entity
data class ImageReferenceTable(
    @PrimaryKey(autoGenerate = true) var id: Long? = null,
    var url: String? = null,
    var imagePath: String? = null,
    var storedAt: Long = System.currentTimeMillis()
)
