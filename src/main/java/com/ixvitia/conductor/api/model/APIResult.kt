/*
 * Every field has a default, so Gson can build it and fields absent from the JSON stay false or
 * null.
 */
package com.ixvitia.conductor.api.model

/**
 * The JSON envelope of every answer of the app's server.
 */
data class APIResult<T>(val isSuccess: Boolean = false, val data: T? = null, val error: APIError? = null)

data class APIError(val code: Int? = null, val message: String? = null)
