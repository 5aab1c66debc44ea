/*
 * Links students to parents through relation rows, and reads a student's parents by joining
 * ParentTable on parentId.
 */
package com.ixvitia.conductor.dataprovider.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.ixvitia.conductor.dataprovider.db.tables.ParentTable
import com.ixvitia.conductor.dataprovider.db.tables.StudentParentRelation

@Dao
interface StudentParentRelationDao {
    @Insert
    fun insert(relation: StudentParentRelation): Long

    @Query("DELETE FROM StudentParentRelation")
    fun deleteAll()

    /**
     * Each matching relation row yields one parent, so a duplicated link returns that parent twice
     * and also counts twice in getParentCount.
     */
    @Query("SELECT ParentTable.* FROM ParentTable INNER JOIN StudentParentRelation ON ParentTable.id = StudentParentRelation.parentId WHERE StudentParentRelation.studentId = :studentId")
    fun getParentOf(studentId: Long): List<ParentTable>

    @Query("SELECT count(*) FROM StudentParentRelation WHERE studentId = :studentId")
    fun getParentCount(studentId: Long): Int
}
