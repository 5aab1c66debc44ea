package com.ixvitia.conductor

import android.os.Looper
import com.ixvitia.conductor.dataprovider.db.DataBase
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.util.concurrent.Executors

/**
 * Rx runs on the calling thread, AsyncTask on one background thread, and the app's server is a
 * MockWebServer at the stored base URL; each test starts with a new database.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: ConductorApplication get() = RuntimeEnvironment.getApplication() as ConductorApplication
    val server = MockWebServer()
    private val background = Executors.newSingleThreadExecutor()

    @Before
    fun startApp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        ShadowPausedAsyncTask.overrideExecutor(background)
        server.start()
        app.preferenceProvider.baseUrl = server.url("/").toString()
    }

    @After
    fun stopApp() {
        server.shutdown()
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
        DataBase::class.java.getDeclaredField("INSTANCE").run {
            isAccessible = true
            (get(null) as DataBase?)?.close()
            set(null, null)
        }
    }

    fun answer(vararg bodies: String) = bodies.forEach { server.enqueue(MockResponse().setBody(it)) }

    fun request(): String = server.takeRequest().run { path + " " + body.readUtf8() }

    /** Runs database work off the main thread, as Room requires. */
    fun <T> offMain(work: () -> T): T = background.submit(work).get()

    /** Lets queued AsyncTasks and main-thread messages run, a few rounds deep. */
    fun idle() = repeat(5) {
        background.submit {}.get()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
