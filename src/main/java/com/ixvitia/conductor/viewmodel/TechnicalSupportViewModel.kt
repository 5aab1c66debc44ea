/*
 * Backs the technical support screen: two-way bound subject and message fields, per-field error
 * resources, and support contact and email values. Each of these falls back to a fixed default
 * when the repository has none. Submitting validates both fields first, then shows loading and
 * sends a request that also carries the IMEI and device info. The success and error consumers
 * handle the result.
 */
package com.ixvitia.conductor.viewmodel

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ixvitia.conductor.R
import com.ixvitia.conductor.models.request.TechnicalSupportRequest
import com.ixvitia.conductor.repository.ResourceProvider
import com.ixvitia.conductor.repository.TechnicalSupportViewModelRepository

class TechnicalSupportViewModel(
    val repository: TechnicalSupportViewModelRepository,
    private val resourceHelper: ResourceProvider
) : IxvitiaBaseViewModel() {

    var subject: MutableLiveData<String> = MutableLiveData()
    var messageData: MutableLiveData<String> = MutableLiveData()

    private val subjectErrorLiveData: MutableLiveData<Int?> = MutableLiveData()
    var subjectError: LiveData<Int?> = subjectErrorLiveData

    private val messageDataErrorLiveData: MutableLiveData<Int?> = MutableLiveData()
    var messageDataError: LiveData<Int?> = messageDataErrorLiveData

    /**
     * Posted once when the view model is created; later repository changes are not picked up.
     */
    private val technicalSupportContactLiveData: MutableLiveData<String?> = MutableLiveData<String?>().apply {
        postValue(repository.getTechnicalSupportContact()?: "+1 555 0100 000")
    }
    val technicalSupportContact: LiveData<String?> = technicalSupportContactLiveData

    private val technicalSupportEmailLiveData: MutableLiveData<String?> = MutableLiveData<String?>().apply {
        postValue(repository.getTechnicalSupportEmail()?: "support@helpdesk.example")
    }
    val technicalSupportEmail: LiveData<String?> = technicalSupportEmailLiveData

    /**
     * Returns before showing any loading state when validation fails, so no request is made with
     * blank fields.
     */
    fun technicalSupportApiCall() {
        if (!validate()) return
        showLoading(R.string.loading)
        val technicalSupportRequest = TechnicalSupportRequest()
        technicalSupportRequest.apply {
            subject = this@TechnicalSupportViewModel.subject.value
            messages = messageData.value
            imeiNumber = repository.getIMEINumber()
            deviceInfo = repository.getDeviceInfo()
        }
        add(
            repository.getTechnicalSupport(technicalSupportRequest)
                .subscribe(
                    TechnicalSupportSuccessConsumer(this),
                    TechnicalSupportErrorConsumer(this)
                )
        )
    }

    /**
     * Opens a mailto URI whose subject is built from the app name and the mail subject string,
     * using the same fallback email as the screen.
     */
    fun emailUs() {
        onNavigateToActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("mailto:${repository.getTechnicalSupportEmail() ?: "support@helpdesk.example"}?subject=${resourceHelper.getString(R.string.app_name)} - ${resourceHelper.getString(R.string.mail_subject)} ")
            )
        )
    }

    /**
     * Both fields are always checked, so both errors can appear together. Zero means no error.
     * Example: a subject of "  " is blank, so the subject gets subject_error and the result is
     * false.
     */
    private fun validate(): Boolean {
        var isValid = true
        if (subject.value.isNullOrBlank()) {
            isValid = false
            subjectErrorLiveData.value = R.string.subject_error
        } else subjectErrorLiveData.value = 0
        if (messageData.value.isNullOrBlank()) {
            isValid = false
            messageDataErrorLiveData.value = R.string.message_error
        } else messageDataErrorLiveData.value = 0
        return isValid
    }
}
