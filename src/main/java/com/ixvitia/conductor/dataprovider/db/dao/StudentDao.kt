/*
 * Keeps the local student roster and each student's check-in and check-out. The checkIn, checkOut
 * and absent helpers set the status and mark that half's upload Pending. apiSendPendingStudents
 * finds rows with either half still Pending. updateCheckInApiStatus and updateCheckOutApiStatus
 * change one half's upload state without touching the rest of the row.
 */
package com.ixvitia.conductor.dataprovider.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.ixvitia.conductor.dataprovider.db.tables.APIStatus
import com.ixvitia.conductor.dataprovider.db.tables.Status
import com.ixvitia.conductor.dataprovider.db.tables.StudentTable

@Dao
abstract class StudentDao {
    @Insert
    abstract fun insert(student: StudentTable): Long

    @Query("DELETE FROM StudentTable")
    abstract fun deleteAll()

    @Query("SELECT count(*) FROM StudentTable")
    abstract fun getStudentCount(): Int

    @Query("SELECT * FROM StudentTable")
    abstract fun getAll(): List<StudentTable>

    /**
     * Looks a student up by the server's studentId string, while every update below is keyed by
     * the local row id.
     */
    @Query("SELECT * FROM StudentTable WHERE studentId = :studentId")
    abstract fun getStudent(studentId: String): StudentTable

    @Query("UPDATE StudentTable SET status = :status, checkInLatitude = :latitude, checkInLongitude = :longitude, checkInTime = :time, checkInManual = :isManual, checkInApiStatus = :apiStatus WHERE id = :id")
    abstract fun setCheckIn(id: Long, status: Status, latitude: Float, longitude: Float, time: Long, isManual: Boolean, apiStatus: APIStatus)

    @Query("UPDATE StudentTable SET status = :status, checkOutLatitude = :latitude, checkOutLongitude = :longitude, checkOutTime = :time, checkOutManual = :isManual, checkOutApiStatus = :apiStatus WHERE id = :id")
    abstract fun setCheckOut(id: Long, status: Status, latitude: Float, longitude: Float, time: Long, isManual: Boolean, apiStatus: APIStatus)

    /**
     * Sets status InBus and leaves the check-out columns as they were.
     */
    fun checkIn(id: Long, latitude: Float, longitude: Float, time: Long, isManual: Boolean) =
        setCheckIn(id, Status.InBus, latitude, longitude, time, isManual, APIStatus.Pending)

    fun checkOut(id: Long, latitude: Float, longitude: Float, time: Long, isManual: Boolean) =
        setCheckOut(id, Status.Drop, latitude, longitude, time, isManual, APIStatus.Pending)

    /**
     * Absence is written into the check-in columns with isManual false, so it shares the check-in
     * upload state.
     */
    fun absent(id: Long, latitude: Float, longitude: Float, time: Long) =
        setCheckIn(id, Status.Absent, latitude, longitude, time, false, APIStatus.Pending)

    /**
     * A null id matches no row, because SQL's = never holds against NULL.
     */
    @Query("UPDATE StudentTable SET checkInApiStatus = :status WHERE id = :id")
    abstract fun updateCheckInApiStatus(id: Long?, status: APIStatus)

    @Query("UPDATE StudentTable SET checkOutApiStatus = :status WHERE id = :id")
    abstract fun updateCheckOutApiStatus(id: Long?, status: APIStatus)

    /**
     * Rows whose upload states are both null or Sent never match, and a row with both halves
     * pending appears only once.
     */
    @Query("SELECT * FROM StudentTable WHERE checkInApiStatus = :status OR checkOutApiStatus = :status")
    abstract fun studentsWithApiStatus(status: APIStatus): Array<StudentTable>

    fun apiSendPendingStudents() = studentsWithApiStatus(APIStatus.Pending)
}
