/*
 * Holds two values of any types, compared and copied as a data class.
 */
package com.ixvitia.conductor.models.helpers

data class TwoData<A, B>(val first: A, val second: B)
