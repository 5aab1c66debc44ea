/*
 * A base for remote classes whose RXRetrofit is set by field injection after construction.
 */
package com.ixvitia.conductor.dataSources.remote

import com.ixvitia.conductor.api.RXRetrofit
import javax.inject.Inject

open class BaseRemote {
    @Inject
    lateinit var rxRetrofit: RXRetrofit
}
