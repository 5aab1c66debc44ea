/*
 * Base view model that owns its subclasses' Rx subscriptions and turns view requests into LiveData
 * values. Subscriptions added with add live until onCleared disposes them. Every output passes
 * through send, so it may be called from any thread.
 */
package com.ixvitia.conductor.viewmodel

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixvitia.conductor.R
import com.ixvitia.conductor.api.model.APIError
import com.qaptive.base.models.Event
import com.qaptive.base.models.Message
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * What the view shows or does comes out as LiveData: the loading text (null when hidden), and as
 * Events the dialogs, navigation ids, activities to start and tasks to carry out.
 */
open class IxvitiaBaseViewModel : ViewModel() {
    /**
     * Disposed once in onCleared; anything added after that is disposed straight away by
     * CompositeDisposable.
     */
    private val disposables = CompositeDisposable()
    val loading = MutableLiveData<Int?>()
    val info = MutableLiveData<Event<Message>>()
    val navigate = MutableLiveData<Event<Int>>()
    val navigateToActivity = MutableLiveData<Event<Pair<Intent, Boolean>>>()
    val task = MutableLiveData<Event<Pair<Intent, Bundle?>>>()

    fun add(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    fun showLoading(res: Int) = loading.send(res)

    fun hideLoading() = loading.send(null)

    fun showInfo(message: Message) = info.send(Event(message))

    /**
     * Builds a dialog from resource ids; negativeButton defaults to null, which leaves it unset.
     */
    fun showInfo(
        title: Int,
        message: Int,
        positiveButton: Int,
        positiveAction: (() -> Unit)?,
        negativeButton: Int? = null,
        negativeAction: (() -> Unit)? = null,
        canDismiss: Boolean = true,
        cancelOnTouchOutside: Boolean = true
    ) = showInfo(Message().also {
        it.titleRes = title
        it.messageRes = message
        it.positiveButtonRes = positiveButton
        it.positiveAction = positiveAction
        it.negativeButtonRes = negativeButton
        it.negativeAction = negativeAction
        it.canDismiss = canDismiss
        it.cancelOnTouchOutside = cancelOnTouchOutside
    })

    /**
     * The positive button runs positiveAction, or retry when none is given.
     */
    fun showErrorDialogue(
        error: APIError,
        positiveButton: Int = R.string.retry,
        negativeButton: Int? = R.string.cancel,
        positiveAction: (() -> Unit)? = null,
        retry: (() -> Unit)? = null
    ) = showInfo(Message().also {
        it.titleRes = R.string.message
        // Uses the error's own text rather than a resource id.
        it.message = error.message
        it.positiveButtonRes = positiveButton
        // When both are given, positiveAction wins and retry is ignored.
        it.positiveAction = positiveAction ?: retry
        it.negativeButtonRes = negativeButton
    })

    fun onNavigate(actionId: Int) = navigate.send(Event(actionId))

    fun onNavigateToActivity(intent: Intent, finish: Boolean = false) = navigateToActivity.send(Event(intent to finish))

    fun performTask(intent: Intent, extra: Bundle?) = task.send(Event(intent to extra))

    private fun <T> MutableLiveData<T>.send(value: T) {
        // On the main thread the value is set at once; from other threads postValue defers it, and
        // if two posts arrive before the main thread runs, observers see only the second.
        if (Looper.myLooper() == Looper.getMainLooper()) setValue(value) else postValue(value)
    }
}
