/*
 * Reads, finds and deletes stored image references; expiry is measured against the clock at the
 * moment each helper is called.
 */
package com.ixvitia.conductor.dataprovider.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.ixvitia.conductor.dataprovider.db.tables.ImageReferenceTable

/**
 * A reference expires MAX_AGE milliseconds after it was stored.
 */
@Dao
abstract class ImageReferenceDao {
    @Insert
    abstract fun insert(image: ImageReferenceTable)

    @Query("SELECT * FROM ImageReferenceTable")
    abstract fun getAll(): Array<ImageReferenceTable>

    @Query("SELECT * FROM ImageReferenceTable WHERE storedAt < :before")
    abstract fun getStoredBefore(before: Long): Array<ImageReferenceTable>

    @Query("DELETE FROM ImageReferenceTable WHERE storedAt < :before")
    abstract fun deleteStoredBefore(before: Long)

    /**
     * The cutoff is now minus 604,800,000 ms. With now at 1,000,000,000 the cutoff is 395,200,000,
     * and a row stored exactly at the cutoff is kept because the query uses a strict less-than.
     */
    fun getAllExpiredImages() = getStoredBefore(System.currentTimeMillis() - MAX_AGE)

    fun deleteAllExpiredImages() = deleteStoredBefore(System.currentTimeMillis() - MAX_AGE)

    companion object {
        const val MAX_AGE = 7L * 24 * 60 * 60 * 1000
    }
}
