/*
 * Draws the trip from TripDetailsViewModel's LiveData and sends the single button's clicks back to
 * it. All observers are attached before processArguments reads the launch extras, so whatever
 * handling them sets is drawn.
 */
package com.ixvitia.conductor

import android.app.AlertDialog
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.ixvitia.conductor.viewmodel.TripDetailsViewModel

/**
 * Starts and ends the trip. The scan dialog stays while the access id is scanned; a trip that the
 * server reports ended (status 1) while it runs here is completed.
 */
class TripDetailsActivity : ComponentActivity() {
    private lateinit var viewModel: TripDetailsViewModel
    /**
     * At most one scan dialog exists, as each scan event dismisses the current one first.
     */
    private var scanDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip_details)
        viewModel = viewModel(TripDetailsViewModel::class.java)
        val button = findViewById<Button>(R.id.start_end)
        viewModel.tripDetails.observe(this) {
            findViewById<TextView>(R.id.trip_id).text = it?.tripId
            findViewById<TextView>(R.id.start_time).text = it?.startTime
        }
        viewModel.tripStatus.observe(this) {
            findViewById<TextView>(R.id.trip_status).text = it?.toString()
            if (it == 1 && viewModel.isEndTrip.value == true) viewModel.onCompleteTripFromServer()
        }
        viewModel.readyToStartOrEndTrip.observe(this) { button.isEnabled = it }
        viewModel.isEndTrip.observe(this) { button.setText(if (it) R.string.end_trip else R.string.start_trip) }
        viewModel.countDown.observe(this) { event ->
            event.getContentIfNotHandled()?.let {
                button.isEnabled = false
                // The button comes back after the event's millis, e.g. 3000 gives three seconds; a
                // readyToStartOrEndTrip value can enable it sooner.
                button.postDelayed({ button.isEnabled = true }, it.millis)
            }
        }
        viewModel.scanDialogueShow.observe(this) { event ->
            event.getContentIfNotHandled()?.let {
                scanDialog?.dismiss()
                // Only the pair's first value is read: true shows a fresh dialog, false leaves
                // none.
                scanDialog = if (it.first) AlertDialog.Builder(this).setMessage(R.string.scan_access_id).show() else null
            }
        }
        button.setOnClickListener { viewModel.onClick() }
        viewModel.processArguments(intent.extras)
    }

    override fun onResume() {
        super.onResume()
        // Checks the status on each return while the button shows end trip; isEndTrip is null
        // before it is first set, which counts as false here.
        if (viewModel.isEndTrip.value == true) viewModel.checkStripStatus()
    }
}
