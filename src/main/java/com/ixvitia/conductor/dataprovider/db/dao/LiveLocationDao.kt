/*
 * Room DAO for stored location fixes. It inserts single rows and gets back the new row id. It
 * reads the newest rows, all rows or a row count, and it deletes rows by entity, by id list or all
 * at once.
 */
package com.ixvitia.conductor.dataprovider.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.ixvitia.conductor.dataprovider.db.tables.LiveLocationTable
import java.util.ArrayList

@Dao
interface LiveLocationDao {
    @Insert
    fun insert(livelocations: LiveLocationTable): Long

    @Delete
    fun delete(vararg livelocations: LiveLocationTable)

    @Query("SELECT * FROM LiveLocationTable order by id DESC Limit 10")
    fun getLastTenLocation(): Array<LiveLocationTable>

    @Query("SELECT * FROM LiveLocationTable")
    fun getAll(): Array<LiveLocationTable>

    @Query("SELECT count(*) FROM LiveLocationTable")
    fun getLocationCount(): Int

    @Query("DELETE FROM LiveLocationTable")
    fun deleteAll()

    @Query("DELETE FROM LiveLocationTable WHERE id IN(:ids)")
    fun deleteItemByIds(ids: List<Long>)
    @Query("Select count(*) from LiveLocationTable")
    fun getCount(): Int
}
