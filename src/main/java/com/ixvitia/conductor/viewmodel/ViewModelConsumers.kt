/*
 * Rx consumers and dialog actions for the main, about and technical support view models. Config
 * and update-check failures offer a retry that repeats the call, and support results end with an
 * OK-only dialog. The update dialog's actions open the store page, send an exit intent through the
 * task LiveData, or do nothing.
 */
package com.ixvitia.conductor.viewmodel

import android.content.Intent
import android.net.Uri
import android.util.Log
import com.ixvitia.conductor.BuildConfig
import com.ixvitia.conductor.R
import com.ixvitia.conductor.api.model.APIError
import com.ixvitia.conductor.api.model.APIResult
import com.ixvitia.conductor.models.response.ConfigResponse
import io.reactivex.rxjava3.functions.Consumer

object InitViewModelErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.e("MainViewModel", "Phone state permission request failed", t)
    }
}

/**
 * Opens the app's store page; updateClickFlag tells that the user went to update.
 */
class ForceUpdateNowAction(private val viewModel: MainViewModel) : () -> Unit {
    /**
     * Sets the flag before navigating, so it is already true when the intent goes out.
     */
    override fun invoke() {
        viewModel.updateClickFlag = true
        // The market: URI names this build's APPLICATION_ID, and finish is passed as false.
        viewModel.onNavigateToActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${BuildConfig.APPLICATION_ID}")), false
        )
    }
}

class ForceUpdateExitAction(private val viewModel: MainViewModel) : () -> Unit {
    /**
     * Sends an intent with the action com.ixvitia.exit_app and no extras through performTask.
     */
    override fun invoke() = viewModel.performTask(Intent("com.ixvitia.exit_app"), null)
}

class ForceUpdateOptionalAction(private val viewModel: MainViewModel) : () -> Unit {
    /**
     * Delegates to ForceUpdateNowAction, so both set updateClickFlag the same way.
     */
    private val update = ForceUpdateNowAction(viewModel)
    override fun invoke() = update()
}

/**
 * Has no effect beyond whatever the dialog itself does.
 */
object ForceUpdateRemindLaterAction : () -> Unit {
    override fun invoke() {}
}

class ForceUpdateRetryAction(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() = viewModel.apiForceUpdate()
}

class ForceUpdateErrorConsumer(private val viewModel: MainViewModel) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        viewModel.showErrorDialogue(APIError(message = t.message), retry = ForceUpdateRetryAction(viewModel))
    }
}

/**
 * Stores the config, both saved and live, and the device's trip details.
 */
class GetConfigsSuccessConsumer(private val viewModel: MainViewModel) : Consumer<APIResult<ConfigResponse>> {
    override fun accept(apiResult: APIResult<ConfigResponse>) {
        if (apiResult.isSuccess) {
            // Saved and live config get the same object; a success with null data sets both of
            // them, and the trip details, to null.
            viewModel.preference.configs = apiResult.data?.config
            viewModel.preference.config.value = apiResult.data?.config
            viewModel.preference.tripDetails = apiResult.data?.tripDetails
        } else {
            // The retry calls getConfigs again; an unsuccessful result with no error changes
            // nothing.
            apiResult.error?.let { viewModel.showErrorDialogue(it, retry = { viewModel.getConfigs() }) }
        }
    }
}

class GetConfigsErrorConsumer(private val viewModel: MainViewModel) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        viewModel.showErrorDialogue(APIError(message = t.message), retry = { viewModel.getConfigs() })
    }
}

object AboutUsForceUpdateErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.e("AboutUsViewModel", "Update check failed", t)
    }
}

class TechnicalSupportSuccessConsumer(private val viewModel: TechnicalSupportViewModel) : Consumer<APIResult<String>> {
    override fun accept(apiResult: APIResult<String>) {
        viewModel.hideLoading()
        // Loading is hidden first in both branches. Success shows a one-button dialog with no
        // action, and failure shows the error with OK as the positive button and null in place of
        // the default cancel button.
        if (apiResult.isSuccess) viewModel.showInfo(R.string.technical_support, R.string.request_sent, R.string.ok, null)
        else apiResult.error?.let { viewModel.showErrorDialogue(it, R.string.ok, null) }
    }
}

class TechnicalSupportErrorConsumer(private val viewModel: TechnicalSupportViewModel) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        viewModel.hideLoading()
        viewModel.showErrorDialogue(APIError(message = t.message), R.string.ok, null)
    }
}
