package com.ixvitia.conductor.utils.downloader

/**
 * The client of the download server at baseUrl.
 */
class DownloadClient(val baseUrl: String)
