/*
 * Rx consumers for the trip screen, each holding its TripDetailsViewModel and updating it when a
 * call ends. The student list is stored before loading is hidden and any pending bulk drop runs.
 * Failures of user-started calls show a dialog whose retry repeats that call, while background
 * failures are only logged.
 */
package com.ixvitia.conductor.viewmodel

import android.util.Log
import com.ixvitia.conductor.api.model.APIError
import com.ixvitia.conductor.api.model.APIResult
import com.ixvitia.conductor.kxt.Observable
import com.ixvitia.conductor.models.Student
import com.ixvitia.conductor.models.TripType
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Consumer

/**
 * Stores the students in boarding-sequence order, off the main thread, then runs the bulk drop when
 * the screen asked for one.
 */
class StudentDetailsConsumer(private val viewModel: TripDetailsViewModel) : Consumer<APIResult<List<Student>>> {
    override fun accept(apiResult: APIResult<List<Student>>) {
        if (apiResult.isSuccess) {
            // A success with null data stores an empty list.
            val students = apiResult.data.orEmpty().sortedWith(BoardingSequenceComparator1())
            // Without trip details, the students are stored as a PICK trip.
            val tripType = viewModel.repository.tripDetails()?.tripType ?: TripType.PICK
            // fromCallable runs the write on the io scheduler, and the result returns on the main
            // thread, where LiveData is set directly.
            viewModel.add(Observable.applySchedulers(Single.fromCallable {
                viewModel.dataBaseHandler.clearDBandAddStudents(students, tripType)
            }).subscribe({
                viewModel.hideLoading()
                if (viewModel.isBulkDrop) viewModel.bulkDrop()
            }, StudentDetailsErrorConsumer(viewModel)))
        } else {
            viewModel.hideLoading()
            // A failure that carries no error hides loading and shows nothing.
            apiResult.error?.let { viewModel.showErrorDialogue(it, retry = { viewModel.loadStudentDetails() }) }
        }
    }
}

class StudentDetailsErrorConsumer(private val viewModel: TripDetailsViewModel) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        viewModel.hideLoading()
        // The throwable's message can be null and becomes the dialog text as it is.
        viewModel.showErrorDialogue(APIError(message = t.message), retry = { viewModel.loadStudentDetails() })
    }
}

class StartOrEndTripErrorConsumer(private val viewModel: TripDetailsViewModel) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        viewModel.hideLoading()
        viewModel.showErrorDialogue(APIError(message = t.message), retry = { viewModel.onClick() })
    }
}

class BulkDropConsumer(private val viewModel: TripDetailsViewModel) : Consumer<Boolean> {
    override fun accept(allSent: Boolean) {
        // The flag is cleared whatever the Boolean says, so a bulk drop that left uploads pending
        // is not run again by a later student load.
        viewModel.isBulkDrop = false
        viewModel.hideLoading()
    }
}

class BulkDropErrorConsumer(private val viewModel: TripDetailsViewModel) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        viewModel.hideLoading()
        viewModel.showErrorDialogue(APIError(message = t.message), retry = { viewModel.bulkDrop() })
    }
}

/**
 * Finishes what init left while a trip runs: the ready flag, the countdown and the loading text.
 */
class HandlePendingAPIsConsumer(private val viewModel: TripDetailsViewModel) : Consumer<Boolean> {
    override fun accept(allSent: Boolean) {
        viewModel.enableStarOrEndTrip()
        viewModel.hideLoading()
    }
}

/**
 * Only logs, so the ready flag and loading text that HandlePendingAPIsConsumer would set are left
 * as they were.
 */
object HandlePendingAPIsErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) { Log.e("TripDetailsViewModel", "Pending uploads failed", t) }
}

object TripCompletedErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) { Log.e("TripDetailsViewModel", "Deleting trip data failed", t) }
}

object CheckStripStatusErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) { Log.e("TripDetailsViewModel", "Trip status failed", t) }
}

object CompleteFromServerErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) { Log.e("TripDetailsViewModel", "Deleting trip data failed", t) }
}
