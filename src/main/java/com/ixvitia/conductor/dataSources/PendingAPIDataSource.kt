/*
 * Shared through ConductorApplication by TripDetailsViewModelDataSource and the GPS tracking. Each
 * row can yield up to two uploads, check-in then check-out, sent one after another and each
 * waiting for its answer.
 */
package com.ixvitia.conductor.dataSources

import com.ixvitia.conductor.api.model.APIResult
import com.ixvitia.conductor.dataprovider.PreferenceProvider
import com.ixvitia.conductor.dataprovider.db.DataBaseHandler
import com.ixvitia.conductor.dataprovider.db.tables.APIStatus
import com.ixvitia.conductor.dataprovider.db.tables.Status
import com.ixvitia.conductor.dataprovider.db.tables.StudentTable
import com.ixvitia.conductor.models.request.StudentStatusRequest
import com.ixvitia.conductor.repository.PendingAPIRepository
import io.reactivex.rxjava3.core.Single

/**
 * Sends each student status whose upload is pending and marks it sent once the server has it. Runs
 * on the subscribing thread.
 */
class PendingAPIDataSource(
    private val preference: PreferenceProvider,
    private val remoteSource: RemoteSource,
    private val dataBaseHandler: DataBaseHandler
) : PendingAPIRepository {

    override fun handlePendingAPIs(): Single<Boolean> = Single.fromCallable {
        // Every send runs before all reads the results, so one unsuccessful answer does not stop
        // the rest; e.g. a dropped row with both pending sends InBus, then Drop. The result is
        // true only when every send succeeded, and true for an empty list.
        dataBaseHandler.getCheckInOutStudentList().flatMap { row ->
            listOfNotNull(
                if (row.checkInApiStatus == APIStatus.Pending) (if (row.status == Status.Absent) Status.Absent else Status.InBus) else null,
                if (row.checkOutApiStatus == APIStatus.Pending) Status.Drop else null
            ).map { status -> send(row, status) }
        }.all { it }
    }

    private fun send(row: StudentTable, status: Status): Boolean {
        val checkOut = status == Status.Drop
        // blockingGet waits on this thread and rethrows a failed call, which fails the whole
        // Single and skips the remaining sends.
        val sent = remoteSource.updateStudentStatus(
            StudentStatusRequest(
                preference.tripDetails?.tripId, row.studentId, status,
                if (checkOut) row.checkOutLatitude else row.checkInLatitude,
                if (checkOut) row.checkOutLongitude else row.checkInLongitude,
                if (checkOut) row.checkOutTime else row.checkInTime,
                if (checkOut) row.checkOutManual else row.checkInManual
            )
        ).blockingGet().isSuccess
        // The status set on the copy tells the handler which of the two uploads was sent.
        if (sent) dataBaseHandler.setStudentStatusApiSendStatus(row.toStudent(0).apply { this.status = status }, APIStatus.Sent)
        return sent
    }

    interface RemoteSource {
        fun updateStudentStatus(request: StudentStatusRequest): Single<APIResult<String>>
    }
}
