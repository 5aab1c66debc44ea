/*
 * Stores one student per row, converts between that row and the Student model, and declares the
 * status and upload-state enums.
 */
package com.ixvitia.conductor.dataprovider.db.tables

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.ixvitia.conductor.models.Student

/**
 * A check-in, check-out or absence stores where, when and whether it was manual, and leaves its
 * upload pending until the server has it.
 */
@Entity
data class StudentTable(
    @PrimaryKey(autoGenerate = true) var id: Long? = null,
    var studentId: String? = null,
    var name: String? = null,
    var status: Status? = null,
    var boardingSequence: Int? = null,
    var checkInLatitude: Float? = null,
    var checkInLongitude: Float? = null,
    var checkInTime: Long? = null,
    var checkInManual: Boolean? = null,
    var checkInApiStatus: APIStatus? = null,
    var checkOutLatitude: Float? = null,
    var checkOutLongitude: Float? = null,
    var checkOutTime: Long? = null,
    var checkOutManual: Boolean? = null,
    var checkOutApiStatus: APIStatus? = null
) {
    /**
     * Only identity, status and sequence carry over; check-in and check-out data stay behind, and
     * the three parent slots stay null.
     */
    fun toStudent(parentCount: Int) = Student(id, studentId, name, status, boardingSequence, parentCount = parentCount)

    companion object {
        // Leaves id null so insert gets a fresh row id, and leaves every check field null until a
        // check-in or check-out writes it.
        fun parse(student: Student) = StudentTable(
            studentId = student.studentId,
            name = student.name,
            status = student.status,
            boardingSequence = student.boardingSequence
        )
    }
}

enum class Status { None, InBus, Drop, Absent, STAYBACK }

enum class APIStatus { Pending, Sent }
