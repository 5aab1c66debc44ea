/*
 * Tests DataBaseHandler: student status rules, the live-location store, image expiry, opening a
 * version-21 file, and boarding order. Synchronous calls are wrapped in offMain. Async calls
 * report through callback into one shared list, which is awaited with idle and read from its end.
 */
package com.ixvitia.conductor.dataprovider.db

import android.database.sqlite.SQLiteDatabase
import com.ixvitia.conductor.AppTest
import com.ixvitia.conductor.dataprovider.db.tables.APIStatus
import com.ixvitia.conductor.dataprovider.db.tables.ImageReferenceTable
import com.ixvitia.conductor.dataprovider.db.tables.LiveLocationTable
import com.ixvitia.conductor.dataprovider.db.tables.Status
import com.ixvitia.conductor.models.Location
import com.ixvitia.conductor.models.Parent
import com.ixvitia.conductor.models.Student
import com.ixvitia.conductor.models.TripType
import com.ixvitia.conductor.viewmodel.BoardingSequenceComparator1
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DataBaseHandlerTest : AppTest() {
    /**
     * A getter, so the handler is read from the app each time, after startApp.
     */
    private val db get() = app.dataBaseHandler

    /**
     * Appends every result to the shared list. The unchecked casts where it is used let one list
     * collect results of different types.
     */
    private fun callback(results: MutableList<Any?>) = object : DataBaseHandler.OnDbOperationCompleted<Any?> {
        override fun onCompleted(param: Any?) {
            results.add(param)
        }
    }

    @Test
    fun studentRules() = offMain {
        // Under a STAY_BACK trip, a student given STAYBACK is stored as None, while InBus is kept.
        db.clearDBandAddStudents(listOf(
            Student(studentId = "s1", status = Status.STAYBACK, parent1 = Parent("P", "mother", "1"), parent3 = Parent("Q")),
            Student(studentId = "s2"),
            Student(studentId = "s3", status = Status.InBus)
        ), TripType.STAY_BACK)
        val students = db.getStudents()
        assertEquals(listOf(Status.None, Status.None, Status.InBus), students.map { it.status })
        // parentCount counts the parents that are set. s1 has parent1 and parent3, which gives 2
        // even though parent2 is missing.
        assertEquals(listOf(2, 0, 0), students.map { it.parentCount })
        assertEquals(listOf("P", "Q"), db.getParentByStudentId(students[0].id!!).map { it.name })

        val (s1, s2, s3) = students.map { it.id!! }
        db.markStudentCheckIn(s1, true, Location(1f, 2f), 10)
        db.markStudentCheckOut(s2, false, Location(), 20)
        db.markStudentAbsent(s3, Location(3f, 4f), 30)
        assertEquals(listOf(Status.InBus, Status.Drop, Status.Absent), db.getStudents().map { it.status })
        // The second value of Location(1f, 2f) becomes checkInLongitude.
        assertEquals(2f, db.getStudent("s1").checkInLongitude)
        // All three status changes are still waiting to be sent.
        assertEquals(3, db.getCheckInOutStudentList().size)

        // Marking each student Sent removes it from the pending list.
        db.getStudents().forEach { db.setStudentStatusApiSendStatus(it, APIStatus.Sent) }
        assertEquals(0, db.getCheckInOutStudentList().size)
        // A student whose status is None is refused with an IllegalStateException.
        assertTrue(runCatching { db.setStudentStatusApiSendStatus(Student(status = Status.None), APIStatus.Sent) }
            .exceptionOrNull() is IllegalStateException)

        db.deleteAllData()
        assertEquals(0, db.studentCount)
    }

    @Test
    fun locationStore() {
        val results = mutableListOf<Any?>()
        // Stores twelve locations with latitudes "0" to "11" in insertion order.
        repeat(12) { db.addLocation(LiveLocationTable(latitude = "$it"), callback(results) as DataBaseHandler.OnDbOperationCompleted<Long>) }
        db.getLocationListAsync(callback(results) as DataBaseHandler.OnDbOperationCompleted<List<LiveLocationTable>>)
        idle()
        val lastTen = results.last() as List<LiveLocationTable>
        // getLocationListAsync gives the newest ten, newest first: 11 down to 2.
        assertEquals((11 downTo 2).map { "$it" }, lastTen.map { it.latitude })

        db.deleteLocationsById(lastTen, callback(results) as DataBaseHandler.OnDbOperationCompleted<Unit>)
        db.getAllLocationListAsync(callback(results) as DataBaseHandler.OnDbOperationCompleted<List<LiveLocationTable>>)
        idle()
        // After those ten are deleted, only "0" and "1" remain, oldest first.
        assertEquals(listOf("0", "1"), (results.last() as List<LiveLocationTable>).map { it.latitude })
    }

    @Test
    fun expiredImages() = offMain {
        db.addImagePath("new", "/new")
        // Inserted through the DAO with storedAt 0, so it counts as expired; the row added through
        // addImagePath does not.
        createDataBase(app).imageReferenceDao().insert(ImageReferenceTable(url = "old", imagePath = "/old", storedAt = 0))
        assertEquals(listOf("old"), db.getExpiredImagePaths().map { it.url })
        db.deleteExpiredImagePaths()
        assertEquals(listOf("new"), db.getAllImagePath().map { it.url })
    }

    @Test
    fun version21FileOpensAt22() = offMain {
        db.clearDBandAddStudents(listOf(Student(studentId = "kept")), TripType.PICK)
        // stopApp closes the database and clears the singleton, so the file can be reopened and
        // its version set to 21.
        stopApp()
        SQLiteDatabase.openDatabase(app.getDatabasePath("conductor.db").path, null, 0).use { it.version = 21 }
        // A new handler opens the version-21 file with its rows kept, and leaves it at version 22.
        assertEquals("kept", DataBaseHandler(app).getStudent("kept").studentId)
        assertEquals(22, createDataBase(app).openHelper.readableDatabase.version)
    }

    @Test
    fun boardingSequenceOrder() {
        // A student without a boardingSequence sorts ahead of those with one, and the rest sort by
        // ascending sequence.
        val sorted = listOf(Student(name = "c", boardingSequence = 2), Student(name = "a"), Student(name = "b", boardingSequence = 1))
            .sortedWith(BoardingSequenceComparator1())
        assertEquals(listOf("a", "b", "c"), sorted.map { it.name })
    }
}
