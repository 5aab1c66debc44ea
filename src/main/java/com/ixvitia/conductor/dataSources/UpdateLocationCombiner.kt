/*
 * Returns the location answer unchanged whatever the pending flag is, so a failed pending upload
 * never fails the location result.
 */
package com.ixvitia.conductor.dataSources

import com.ixvitia.conductor.api.model.APIResult

/**
 * The locations were sent whatever became of the pending uploads, so the location answer decides;
 * pending uploads that failed stay pending for the next round.
 */
class UpdateLocationCombiner : (APIResult<String>, Boolean) -> APIResult<String> {
    override fun invoke(location: APIResult<String>, pendingSent: Boolean) = location
}
