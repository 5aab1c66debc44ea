/*
 * Runs the trip details screen: it starts or ends a trip through the repository, and when the
 * repository reports the trip as ended and the scan type is not LOGIN, it first checks an NFC tag
 * or QR code against the trip's access id. After a successful status update, a start clears stored
 * locations, turns location tracking on and loads the student list after an FCM call. An end turns
 * tracking off, wipes local data and navigates to the screen matching the configured scan type.
 * Results reach the UI through LiveData fields and one-shot Event wrappers, and each subscription
 * is handed to add().
 */
package com.ixvitia.conductor.viewmodel

import android.os.Bundle
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.ixvitia.conductor.R
import com.ixvitia.conductor.dataprovider.db.DataBaseHandler
import com.ixvitia.conductor.models.CounterTask
import com.ixvitia.conductor.models.ScanType
import com.ixvitia.conductor.models.TripDetails
import com.ixvitia.conductor.models.helpers.TwoData
import com.ixvitia.conductor.models.request.GetStudentListRequest
import com.ixvitia.conductor.repository.TripDetailsViewModelRepository
import com.ixvitia.conductor.utils.nfc.NFCSource
import com.qaptive.base.models.Event

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The NFC source goes to NFCViewModel, whose startScan and stopScan are used here only when the
 * scan type is not QRCode.
 */
class TripDetailsViewModel(mNFCSource: NFCSource, val repository: TripDetailsViewModelRepository, val dataBaseHandler: DataBaseHandler) : NFCViewModel(mNFCSource) {
    private val TAG = javaClass.simpleName
    /**
     * Starts at -1 and later holds the server status from checkStripStatus, which can post null
     * when the response lacks it; onCompleteTripFromServer sets it back to -1.
     */
    val tripStatus = MutableLiveData<Int>()
    private var tripDetailsLiveData: MutableLiveData<TripDetails?> = MutableLiveData()
    /**
     * Read-only view of tripDetailsLiveData, which is set once in init.
     */
    var tripDetails: LiveData<TripDetails?> = tripDetailsLiveData
    private var fcmDisposable: Disposable? = null
    /**
     * Day-month-year with 24-hour time; parse throws ParseException when startTime does not match
     * this pattern.
     */
    private val dateFormatter = SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault())
    /**
     * False from init until enableStarOrEndTrip posts true.
     */
    var readyToStartOrEndTrip: MutableLiveData<Boolean> = MutableLiveData()
    private var isEndTripLiveData: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Assigned only in init, so it is a snapshot of isTripEnded at construction.
     */
    var isEndTrip: LiveData<Boolean> = isEndTripLiveData
    /**
     * The first flag shows or hides the scan dialog, the second tells whether it is for QR
     * scanning.
     */
    private val scanDialogueShowLiveData = MutableLiveData<Event<TwoData<Boolean, Boolean>>>()
    val scanDialogueShow: LiveData<Event<TwoData<Boolean, Boolean>>> = scanDialogueShowLiveData
    private val countDownLiveData = MutableLiveData<Event<CounterTask>>()
    val countDown: LiveData<Event<CounterTask>> = countDownLiveData
    internal var isBulkDrop = false

    init {
        tripStatus.postValue(-1)
        // Set synchronously, so observers see the details at once, while the postValue calls in
        // init arrive later on the main thread.
        tripDetailsLiveData.value = repository.tripDetails()
        showLoading(R.string.loading)
        readyToStartOrEndTrip.postValue(false)
        isEndTripLiveData.value = repository.isTripEnded()
        // When the trip is reported ended, the loading indicator is not hidden here;
        // processArguments then runs handlePendingAPIs.
        if (!repository.isTripEnded()) {
            enableStarOrEndTrip()
            hideLoading()
        }
    }

    internal fun loadStudentDetails() {
        showLoading(R.string.fetching_trip_details)
        // The student list is requested only after sendFcm emits; its value is ignored, and the
        // trip id is read at that moment, so missing details give a request with a null id.
        val disposable = repository.sendFcm().flatMap { _ ->
            return@flatMap repository.getStudentList(GetStudentListRequest(repository.tripDetails()?.tripId))
        }.subscribe(StudentDetailsConsumer(this), StudentDetailsErrorConsumer(this))
        add(disposable)
    }

    fun onClick() {
        if (repository.isTripEnded()) {
            // A LOGIN scan type needs no tag, so the update runs directly; NFC, QRCode or a
            // missing config open the scan dialog first.
            when (repository.config().value?.scanType) {
                ScanType.LOGIN -> startOrEndTrip()
                else -> startScanning()
            }
        } else
            startOrEndTrip()
    }

    internal fun onTripStarted() {
        repository.isLocationServiceRequired = true
        repository.startTrip()
        loadStudentDetails()
    }

    internal fun onTripCompleted() {
        repository.isLocationServiceRequired = false
        repository.setTripCompleted()
        // Navigation waits until all local data is deleted; on error, TripCompletedErrorHandler
        // runs instead and this method navigates nowhere.
        val disposable = repository.deleteAllData().subscribe(Consumer {
            hideLoading()
            when (repository.config().value?.scanType) {
                ScanType.NFC -> onNavigate(R.id.action_tripDetails_to_nfcScan)
                ScanType.QRCode -> onNavigate(R.id.action_tripDetailsFragment_to_qrScanFragment)
                else -> onNavigate(R.id.action_tripDetails_to_tripListForLoginFragment)
            }
        }, TripCompletedErrorHandler)
        add(disposable)
    }

    internal fun bulkDrop() {
        val disposable = repository.bulkDrop().subscribe(BulkDropConsumer(this), BulkDropErrorConsumer(this))
        add(disposable)
    }

    fun processArguments(bundle: Bundle?) {
        bundle?.apply {
            // The flag stays unchanged when the bundle is null and defaults to false when the key
            // is absent.
            isBulkDrop = getBoolean("is_bulk_drop", false)
        }
        if (repository.isTripEnded()) {
            handlePendingAPIs()
        }
    }

    override fun onTagDiscovered(tag: String?) {
        Log.v(TAG, "onTagDiscovered $tag")
        // Scanning stops on every tag, matching or not; the OK action of the invalid-id dialog
        // restarts it.
        stopScanning()
        if (repository.tripDetails()?.accessId == tag)
            startOrEndTrip()
        else
            showInfo(
                    R.string.invalid_access_id,
                    R.string.invalid_access_id_msg,
                    R.string.ok,
                    { startScanning() },
                    null,
                    null,
                    true)
    }

    private fun startOrEndTrip() {
        showLoading(if (!repository.isTripEnded()) R.string.starting_trip else R.string.ending_trip)
        // Status 1 ends the running trip, 0 starts it
        val disposable = repository.updateTripStatus(if (repository.isTripEnded()) 1 else 0).subscribe(Consumer {
            if (it.isSuccess) {
                if (repository.isTripEnded())
                    onTripCompleted()
                else {
                    // onTripStarted runs right after this call, not from the callback, so the
                    // start does not wait for the location wipe.
                    dataBaseHandler.deleteAllLocations(object : DataBaseHandler.OnDbOperationCompleted<Unit> {
                        override fun onCompleted(param: Unit) {
                        }
                    })
                    onTripStarted()
                }
            } else {
                // A failed response with a null error shows nothing; the retry goes back through
                // onClick, so the scan check repeats where it applies.
                it.error?.apply {
                    showErrorDialogue(
                        this,
                            retry = { onClick() })
                }
            }
        }, StartOrEndTripErrorConsumer(this))
        add(disposable)
    }

    internal fun enableStarOrEndTrip() {
        // Each step stops quietly on null details, a null start time or a null parse result, and
        // readyToStartOrEndTrip is posted true in every such case.
        repository.tripDetails()?.let { tripDetails ->
            tripDetails.startTime?.let { startTimeStr ->
                dateFormatter.parse(startTimeStr)?.let { starTime ->
                    if (!repository.isTripEnded() && isBeforeAllowedStart(starTime.time) && !repository.isPickTrip()) {
                        // Delay until the trip may be started: start time minus now minus the
                        // allowed minutes in ms. For a 10:00 start, a 9:00 clock and 30 allowed
                        // minutes, this gives 60 - 30 = 30 min = 1,800,000 ms. It is only posted
                        // when isBeforeAllowedStart holds, so it is always positive.
                        countDownLiveData.postValue(Event(CounterTask(starTime.time - repository.getSystemTime() - (repository.allowDriverStartTripBeforeMins() * 60 * 1000))))
                    }
                }
            }
        }
        readyToStartOrEndTrip.postValue(true)
    }

    private fun isBeforeAllowedStart(tripStartTime: Long): Boolean {
        // True only while more than the configured allowance remains before the start. For 15
        // allowed minutes the limit is 900,000 ms.
        return tripStartTime - repository.getSystemTime() > repository.allowDriverStartTripBeforeMins() * 60 * 1000
    }

    fun checkStripStatus() {
        // Only successful responses update tripStatus; an unsuccessful one is dropped, and stream
        // errors go to CheckStripStatusErrorConsumer.
        val disposable = repository.tripStatus.subscribe(Consumer {
            if (it.isSuccess) {
                tripStatus.postValue(it.data?.tripStatus?.status)
            }
        }, CheckStripStatusErrorConsumer)
        add(disposable)
    }

    /**
     * Follows onTripCompleted's steps but shows loading first and resets tripStatus with setValue,
     * so it must be called on the main thread.
     */
    fun onCompleteTripFromServer() {
        showLoading(R.string.loading)
        repository.isLocationServiceRequired = false
        repository.setTripCompleted()
        tripStatus.value = -1
        val disposable = repository.deleteAllData().subscribe(Consumer {
            hideLoading()
            when (repository.config().value?.scanType) {
                ScanType.NFC -> onNavigate(R.id.action_tripDetails_to_nfcScan)
                ScanType.QRCode -> onNavigate(R.id.action_tripDetailsFragment_to_qrScanFragment)
                else -> onNavigate(R.id.action_tripDetails_to_tripListForLoginFragment)
            }
        }, CompleteFromServerErrorHandler)
        add(disposable)
    }

    internal fun handlePendingAPIs() {
        val disposable = repository
            .handlePendingAPIs()
            .subscribe(HandlePendingAPIsConsumer(this), HandlePendingAPIsErrorHandler)

        add(disposable)
    }

    private fun startScanning() {
        // A missing config counts as not QR, so NFC scanning starts in that case.
        val isQRCodeScanning = repository.config().value?.scanType == ScanType.QRCode
        scanDialogueShowLiveData.postValue(Event(TwoData(true, isQRCodeScanning)))
        if (!isQRCodeScanning)
            startScan()
    }

    private fun stopScanning() {
        val isQRCodeScanning = repository.config().value?.scanType == ScanType.QRCode
        // Runs in the reverse order of startScanning: NFC stops before the dialog is told to hide.
        if (!isQRCodeScanning)
            stopScan()
        scanDialogueShowLiveData.postValue(Event(TwoData(false, isQRCodeScanning)))
    }

    override fun onCleared() {
        fcmDisposable?.dispose()
        super.onCleared()
    }
}
