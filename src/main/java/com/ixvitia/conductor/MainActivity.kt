/*
 * First screen: it makes MainViewModel, calls initViewModel, and its menu opens the other three
 * screens. The viewModel helper below attaches its observers with the activity as owner, so they
 * stop when it is destroyed, and skips any event whose getContentIfNotHandled gives null.
 */
package com.ixvitia.conductor

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import com.ixvitia.conductor.utils.location.GPSTracker
import com.ixvitia.conductor.viewmodel.IxvitiaBaseViewModel
import com.ixvitia.conductor.viewmodel.MainViewModel
import com.qaptive.base.models.Message

/**
 * The splash: it sets MainViewModel going and shows what it asks for.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val viewModel = viewModel(MainViewModel::class.java)
        // Runs on every onCreate, also after recreation, where the provider hands back the
        // existing view model.
        viewModel.initViewModel()
    }

    /**
     * Each item carries its intent, so selecting it starts that activity through the default menu
     * handling with no onOptionsItemSelected override.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(R.string.trip_details).intent = Intent(this, TripDetailsActivity::class.java)
        menu.add(R.string.technical_support).intent = Intent(this, TechnicalSupportActivity::class.java)
        menu.add(R.string.about_us).intent = Intent(this, AboutUsActivity::class.java)
        return true
    }
}

/**
 * Gets the screen's view model from ConductorApplication's factory and carries out its outputs: the
 * loading text, dialogs, activities to start and tasks.
 */
fun <T : IxvitiaBaseViewModel> ComponentActivity.viewModel(modelClass: Class<T>): T {
    // The factory runs only when the activity's store holds no model of this class yet; a
    // recreated activity gets the kept one.
    val viewModel = ViewModelProvider(this, (application as ConductorApplication).viewModelFactory(this))[modelClass]
    // The current layout must contain a TextView with id loading, so setContentView has to come
    // before this helper.
    val loading = findViewById<TextView>(R.id.loading)
    viewModel.loading.observe(this) {
        loading.visibility = if (it == null) View.GONE else View.VISIBLE
        it?.let { res -> loading.setText(res) }
    }
    viewModel.info.observe(this) { event -> event.getContentIfNotHandled()?.let { show(it) } }
    viewModel.navigate.observe(this) { event ->
        event.getContentIfNotHandled()?.let { Log.i("Navigation", resources.getResourceEntryName(it)) }
    }
    viewModel.navigateToActivity.observe(this) { event ->
        event.getContentIfNotHandled()?.let { (intent, finish) ->
            startActivity(intent)
            if (finish) finish()
        }
    }
    // Only the intent's action is read and unknown actions are ignored; exit and finish both just
    // finish this activity.
    viewModel.task.observe(this) { event ->
        event.getContentIfNotHandled()?.let { (intent, _) ->
            when (intent.action) {
                "com.ixvitia.start_location_service" -> startForegroundService(Intent(this, GPSTracker::class.java))
                "com.ixvitia.stop_location_service" -> stopService(Intent(this, GPSTracker::class.java))
                "com.ixvitia.exit_app", "com.ixvitia.finish_activity" -> finish()
            }
        }
    }
    return viewModel
}

private fun ComponentActivity.show(message: Message) {
    val builder = AlertDialog.Builder(this).setCancelable(message.canDismiss)
    message.titleRes?.let { builder.setTitle(it) }
    message.messageRes?.let { builder.setMessage(it) } ?: builder.setMessage(message.message)
    message.positiveButtonRes?.let { builder.setPositiveButton(it) { _, _ -> message.positiveAction?.invoke() } }
    message.negativeButtonRes?.let { builder.setNegativeButton(it) { _, _ -> message.negativeAction?.invoke() } }
    // Touching outside can close only a cancelable message that asks for it; it is set on the
    // shown dialog, as Builder has no such option.
    builder.show().setCanceledOnTouchOutside(message.canDismiss && message.cancelOnTouchOutside)
}
