/*
 * Declares the retry of student status uploads that are still marked pending.
 */
package com.ixvitia.conductor.repository

import io.reactivex.rxjava3.core.Single

interface PendingAPIRepository {
    /**
     * Gives true when every pending student status reached the server.
     */
    fun handlePendingAPIs(): Single<Boolean>
}
