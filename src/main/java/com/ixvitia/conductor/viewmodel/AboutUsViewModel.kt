/*
 * Checks for a newer app version as soon as the view model is created, and offers a retry action
 * that runs the same check again.
 */
package com.ixvitia.conductor.viewmodel

import androidx.lifecycle.MutableLiveData
import com.ixvitia.conductor.models.request.ForseUpdateRequest
import com.ixvitia.conductor.repository.MainViewModelRepository

class AboutUsViewModel(private val repository: MainViewModelRepository) : IxvitiaBaseViewModel() {
    val newVersionTxtVisibilityFlagLiveData = MutableLiveData<Boolean>()

    init {
        checkForUpdate()
    }

    fun checkForUpdate() {
        val request = ForseUpdateRequest().apply {
            os_type = repository.getOsType()
            app_type = repository.getAppType()
        }
        // Failures are only logged, so an error shows no dialog.
        add(repository.getForceUpdate(request).subscribe(AboutUsForceUpdateConsumer(this), AboutUsForceUpdateErrorConsumer))
    }
}

/**
 * Reaches the view model through the consumer it wraps.
 */
class AboutUsForceUpdateRetry(private val consumer: AboutUsForceUpdateConsumer) : () -> Unit {
    override fun invoke() = consumer.viewModel.checkForUpdate()
}
