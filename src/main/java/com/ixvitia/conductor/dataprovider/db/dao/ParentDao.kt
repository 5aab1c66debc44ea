/*
 * Writes parent rows: insert returns the generated row id, and deleteAll empties the whole table.
 */
package com.ixvitia.conductor.dataprovider.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.ixvitia.conductor.dataprovider.db.tables.ParentTable

@Dao
interface ParentDao {
    @Insert
    fun insert(parent: ParentTable): Long

    @Query("DELETE FROM ParentTable")
    fun deleteAll()
}
