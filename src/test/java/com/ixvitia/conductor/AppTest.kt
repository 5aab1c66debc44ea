/*
 * Base for Robolectric tests that drive the real application against a local MockWebServer. Every
 * task sent to the Rx io scheduler or to AsyncTask goes through counted, so idle can tell when
 * background work is done. startApp must run before the app reaches the network. stopApp undoes
 * the Rx hook and the database singleton so that tests do not share state.
 */
package com.ixvitia.conductor

import android.os.Looper
import com.ixvitia.conductor.dataprovider.db.DataBase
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
import java.util.concurrent.Executor
import java.util.concurrent.FutureTask
import java.util.concurrent.atomic.AtomicInteger

/**
 * Rx io work runs on a thread pool and AsyncTasks on one serial thread, both of which idle() waits for, and the app's server is a
 * MockWebServer at the stored base URL; each test starts with a new database.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: ConductorApplication get() = RuntimeEnvironment.getApplication() as ConductorApplication
    val server = MockWebServer()
    private val running = AtomicInteger()
    /**
     * The count goes up before the task is queued, so a task still waiting in the serial executor
     * already counts as running. The finally keeps the count right when a task throws.
     */
    private fun counted(executor: Executor) = Executor {
        running.incrementAndGet()
        executor.execute { try { it.run() } finally { running.decrementAndGet() } }
    }
    private val background = counted(Executors.newCachedThreadPool())
    private val serial = counted(Executors.newSingleThreadExecutor())

    @Before
    fun startApp() {
        // Schedulers.from wraps the counted pool, so idle also waits for work that the app puts on
        // the io scheduler.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from(background) }
        ShadowPausedAsyncTask.overrideExecutor(serial)
        server.start()
        // server.url("/") is the server root with a trailing slash, so the recorded paths come out
        // as "/getConfig" and similar.
        app.preferenceProvider.baseUrl = server.url("/").toString()
    }

    @After
    fun stopApp() {
        server.shutdown()
        RxJavaPlugins.reset()
        // Closes the database and clears its private static INSTANCE by reflection, so the next
        // test does not receive this test's instance.
        DataBase::class.java.getDeclaredField("INSTANCE").run {
            isAccessible = true
            (get(null) as DataBase?)?.close()
            set(null, null)
        }
    }

    fun answer(vararg bodies: String) = bodies.forEach { server.enqueue(MockResponse().setBody(it)) }

    /**
     * takeRequest blocks until a request arrives and returns them in arrival order; the result is
     * the path, a space and the UTF-8 body, as the tests compare it.
     */
    fun request(): String = server.takeRequest().run { path + " " + body.readUtf8() }

    /** Runs database work off the main thread, as Room requires. */
    fun <T> offMain(work: () -> T): T = FutureTask(work).also { background.execute(it) }.get()

    /** Runs background work and main-thread messages until neither has any left. */
    fun idle() {
        while (true) {
            // Background work is awaited first because it may post to the main looper. Idling the
            // looper may in turn start more background work, which is why the loop runs until both
            // are quiet.
            while (running.get() > 0) Thread.sleep(5)
            if (shadowOf(Looper.getMainLooper()).isIdle) return
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
