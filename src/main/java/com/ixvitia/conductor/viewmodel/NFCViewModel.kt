/*
 * Connects an NFCSource to a view model, passing each tag id read to the subclass's
 * onTagDiscovered.
 */
package com.ixvitia.conductor.viewmodel

import com.ixvitia.conductor.utils.nfc.NFCSource

abstract class NFCViewModel(private val nfcSource: NFCSource) : IxvitiaBaseViewModel() {
    fun startScan() = nfcSource.startScan { onTagDiscovered(it) }

    fun stopScan() = nfcSource.stopScan()

    abstract fun onTagDiscovered(tag: String?)
}
