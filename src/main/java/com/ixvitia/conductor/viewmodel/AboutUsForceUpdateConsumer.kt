/*
 * Decides whether the About Us screen shows the new-version text by comparing the server's version
 * code with the installed one. On a failed result it shows an error dialog whose retry action is
 * built from this consumer, so the same check can run again.
 */
package com.ixvitia.conductor.viewmodel

import com.ixvitia.conductor.BuildConfig
import com.ixvitia.conductor.R
import com.ixvitia.conductor.api.model.APIResult
import com.ixvitia.conductor.models.response.ForseUpdateResponse
import io.reactivex.rxjava3.functions.Consumer

class AboutUsForceUpdateConsumer (val viewModel: AboutUsViewModel) :
    Consumer<APIResult<ForseUpdateResponse>> {
    override fun accept(apiResult: APIResult<ForseUpdateResponse>) {
        if (apiResult.isSuccess) {
            // version code of the installed build
            val myVersionCode = BuildConfig.VERSION_CODE
            // A missing version code becomes "0", which never exceeds the installed one. A non-numeric
            // code makes toInt throw NumberFormatException.
            val versionCodeInt = (apiResult.data?.versionInfo?.versionCode ?: "0").toInt()

            // Example: installed 12 and server "13" gives 12 < 13, so the flag is true; server
            // "12" or a missing code gives false.
            if (myVersionCode<versionCodeInt){
                viewModel.newVersionTxtVisibilityFlagLiveData.postValue(true)
            }else{
                viewModel.newVersionTxtVisibilityFlagLiveData.postValue(false)
            }

        } else {
            // A failed result without an error object posts nothing and shows no dialog.
            apiResult.error?.let {
                viewModel.showErrorDialogue(
                    it,
                    positiveButton = R.string.retry,
                    negativeButton = R.string.cancel,
                    positiveAction = AboutUsForceUpdateRetry(this)
                )
            }
        }
    }
}
