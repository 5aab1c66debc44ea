/*
 * Sends one JSON POST per execute call on a new thread; SchoolUrlCallBack turns its CallBack into
 * RxJava Observer calls.
 */
package com.ixvitia.conductor.api

import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Posts JSON to url on a thread of its own and hands the JSON answer, or the failure, to the
 * callback on that thread.
 */
class HttpUrlWorker(private val url: String, private val callback: CallBack) {

    interface CallBack {
        fun onSuccess(response: JSONObject)
        fun onFailure(error: Exception)
    }

    fun execute(request: JSONObject) {
        Thread {
            val response = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(request.toString().toByteArray()) }
                // Any status outside 200 to 299, e.g. 404, becomes an IOException and reaches
                // onFailure like a network or parse error.
                if (connection.responseCode !in 200..299) throw IOException("HTTP ${connection.responseCode}")
                JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            } catch (e: Exception) {
                callback.onFailure(e)
                // Leaving here keeps onSuccess outside the try, so it runs only when a response
                // was parsed.
                return@Thread
            }
            callback.onSuccess(response)
        }.start()
    }
}
