/*
 * Wraps NFC reader mode for one activity, turning each tag's id bytes into a hex string.
 */
package com.ixvitia.conductor.utils.nfc

import android.app.Activity
import android.nfc.NfcAdapter

/**
 * Reads NFC tags in reader mode while the activity is shown and hands each tag's id, as upper-case
 * hex, to onTag on the main thread. Without an NFC reader nothing is read.
 */
class NFCSource(private val activity: Activity) {
    /**
     * Fetched on each access; it is null on devices without NFC, which makes both calls do
     * nothing.
     */
    private val adapter: NfcAdapter?
        get() = NfcAdapter.getDefaultAdapter(activity)

    fun startScan(onTag: (String?) -> Unit) {
        // Two id bytes 0x04 and 0xA1 become "04A1"; a tag with no id passes null to onTag.
        adapter?.enableReaderMode(activity, { tag ->
            val id = tag.id?.joinToString("") { "%02X".format(it) }
            activity.runOnUiThread { onTag(id) }
        }, NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B or NfcAdapter.FLAG_READER_NFC_F or NfcAdapter.FLAG_READER_NFC_V, null)
    }

    fun stopScan() {
        adapter?.disableReaderMode(activity)
    }
}
