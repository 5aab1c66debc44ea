/*
 * Defines parent rows and the relation rows that pair a student id with a parent id; a null id
 * lets Room assign one on insert.
 */
package com.ixvitia.conductor.dataprovider.db.tables

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class ParentTable(
    @PrimaryKey(autoGenerate = true) var id: Long? = null,
    var name: String? = null,
    var relation: String? = null,
    var contactNumber: String? = null
)

@Entity
data class StudentParentRelation(
    @PrimaryKey(autoGenerate = true) var id: Long? = null,
    var studentId: Long,
    var parentId: Long
)
