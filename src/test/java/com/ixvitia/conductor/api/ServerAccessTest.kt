/*
 * Tests FCM token registration and the school URL lookup against the mock server, covering the
 * success, missing-token and failure cases.
 */
package com.ixvitia.conductor.api

import android.os.Looper
import com.google.firebase.messaging.FirebaseMessaging
import com.ixvitia.conductor.AppTest
import com.ixvitia.conductor.dataSources.TripDetailsFcmSubscriber
import com.ixvitia.conductor.dataSources.TripDetailsFcmTokenListener
import com.ixvitia.conductor.dataSources.remote.SchoolUrlCallBack
import com.ixvitia.conductor.models.TripDetails
import com.ixvitia.conductor.models.TripType
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.observers.TestObserver
import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.util.concurrent.TimeUnit

class ServerAccessTest : AppTest() {
    @Test
    fun fcmTokenRegistration() {
        app.preferenceProvider.tripDetails = TripDetails("T1", TripType.DROP)
        answer("""{"isSuccess":true,"data":"ok"}""")
        // test() subscribes at once, and idle lets the request and its reply complete.
        val sent = app.tripDetailsDataSource.sendFcm().test()
        idle()
        sent.assertValue(true)
        // The token task in this build is already complete, so result can be read directly.
        val token = FirebaseMessaging.getInstance().token.result
        assertEquals(token, app.preferenceProvider.fcmToken)
        assertEquals("""/updateDeviceInfo {"tripId":"T1","fcmToken":"$token","tripType":"DROP"}""", request())

        // Calls the listener directly with a null token. It emits false and sends nothing, so
        // requestCount stays 1.
        val noToken = Single.create { TripDetailsFcmTokenListener(TripDetailsFcmSubscriber(app.tripDetailsDataSource), it).onSuccess(null) }.test()
        noToken.assertValue(false)
        assertEquals(1, server.requestCount)

        // Four 500 replies plus the earlier request make five in total, so the failing send makes
        // four attempts before it emits false.
        repeat(4) { server.enqueue(MockResponse().setResponseCode(500)) }
        val failed = app.tripDetailsDataSource.sendFcm().test()
        shadowOf(Looper.getMainLooper()).idle()
        // Waits up to five seconds for the result instead of calling idle.
        failed.await(5, TimeUnit.SECONDS)
        failed.assertValue(false)
        assertEquals(5, server.requestCount)
    }

    @Test
    fun schoolUrlLookup() {
        val lookup = { observer: TestObserver<JSONObject> ->
            HttpUrlWorker(server.url("/getMySchoolURL").toString(), SchoolUrlCallBack(observer)).execute(JSONObject().put("school_code", "S1"))
            observer.await(5, TimeUnit.SECONDS)
        }
        answer("""{"url":"http://school.test/"}""")
        val found = TestObserver<JSONObject>().also { lookup(it) }
        found.assertComplete()
        assertEquals("http://school.test/", found.values().single().getString("url"))
        assertEquals("""/getMySchoolURL {"school_code":"S1"}""", request())

        // A 500 reply reaches the observer as an IOException error.
        server.enqueue(MockResponse().setResponseCode(500))
        TestObserver<JSONObject>().also { lookup(it) }.assertError(IOException::class.java)
    }
}
