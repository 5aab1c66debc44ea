/*
 * Builds TripDetailsViewModel through the app factory for a DROP trip with NFC tag "tag", and
 * checks trip start, bulk drop, NFC trip end, the start countdown and the server trip status.
 */
package com.ixvitia.conductor.viewmodel

import com.ixvitia.conductor.*
import com.ixvitia.conductor.dataprovider.db.tables.Status
import com.ixvitia.conductor.models.*
import org.junit.Test
import org.junit.Assert.*
import org.robolectric.Robolectric.buildActivity
import java.text.SimpleDateFormat

class TripDetailsViewModelTest : AppTest() {
    private val prefs get() = app.preferenceProvider
    private val db get() = app.dataBaseHandler
    private val ok = """{"isSuccess":true}"""

    private fun vm(inMs: Long = 0, scan: ScanType? = null) = app.run {
        // The trip time is now plus inMs, formatted to the minute, so the seconds are dropped.
        // With inMs 3_600_000 the trip starts between 59 and 60 minutes from now.
        val time = SimpleDateFormat("dd-MM-yyyy HH:mm").format(System.currentTimeMillis() + inMs)
        prefs.tripDetails = TripDetails("t1", TripType.DROP, "tag", time)
        prefs.config.value = Config(scanType = scan, ALLOW_DRIVER_START_TRIP_BEFORE_MINS = 30)
        viewModelFactory(buildActivity(TripDetailsActivity::class.java).get()).create(TripDetailsViewModel::class.java)
    }

    @Test
    fun startTrip() {
        // The replies are used in order by updateTripStatus, updateDeviceInfo and getStudentList.
        answer(ok, ok, """{"isSuccess":true,"data":[{"studentId":"b","boardingSequence":2},{"studentId":"a"}]}""")
        vm().onClick(); idle()
        assertEquals("""/updateTripStatus {"tripId":"t1","status":0}""", request())
        assertTrue(prefs.isTripStarted && prefs.isLocationServiceRequired)
        assertTrue(request().startsWith("/updateDeviceInfo"))
        assertEquals("""/getStudentList {"tripId":"t1"}""", request())
        // Students are stored in boarding order: "a" has no sequence and comes before "b" with
        // sequence 2.
        assertEquals(listOf("a", "b"), offMain { db.getStudents().map { it.studentId } })
    }

    @Test
    fun bulkDrop() {
        offMain { db.clearDBandAddStudents(listOf(Student(studentId = "s", status = Status.InBus)), TripType.PICK) }
        answer(ok)
        vm().bulkDrop(); idle()
        assertTrue(request().startsWith("""/updateStudentStatus {"tripId":"t1","studentId":"s","status":"Drop""""))
        assertEquals(Status.Drop, offMain { db.getStudent("s").status })
    }

    @Test
    fun nfcTagEndsTrip() {
        prefs.isTripStarted = true
        offMain { db.clearDBandAddStudents(listOf(Student()), TripType.PICK) }
        vm(scan = ScanType.NFC).run {
            onClick(); idle()
            assertEquals(true, scanDialogueShow.value?.peekContent()?.first)
            // A wrong tag shows the invalid-access dialog and sends nothing.
            onTagDiscovered("bad")
            assertEquals(R.string.invalid_access_id, info.value?.peekContent()?.titleRes)
            answer(ok)
            onTagDiscovered("tag"); idle()
            assertEquals(R.id.action_tripDetails_to_nfcScan, navigate.value?.peekContent())
        }
        assertEquals("""/updateTripStatus {"tripId":"t1","status":1}""", request())
        assertTrue(prefs.isTripCompleted)
        assertEquals(0, offMain { db.studentCount })
    }

    @Test
    fun countdownBeforeDropTrip() {
        val countDown = vm(3_600_000).countDown
        idle()
        // With the trip 59 to 60 minutes away and starting allowed 30 minutes early, about 29 to
        // 30 minutes remain, which is roughly 1_740_000 to 1_800_000 ms and falls within this
        // range.
        assertTrue(countDown.value!!.peekContent().millis in 1_700_000..1_800_000)
    }

    @Test
    fun serverTripStatus() = vm().run {
        answer("""{"isSuccess":true,"data":{"tripStatus":{"status":1}}}""")
        checkStripStatus(); idle()
        assertEquals("""/getTripStatus {"tripId":"t1"}""", request())
        // tripStatus takes data.tripStatus.status from the reply.
        assertEquals(1, tripStatus.value)
    }
}
