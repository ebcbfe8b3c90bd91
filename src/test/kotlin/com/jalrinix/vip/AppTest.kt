package com.jalrinix.vip

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.RadioGroup
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import schoolserver.SchoolServer

/** Runs the app's screens under Robolectric against the school server replacement in stubs/. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    /** Each test starts from the seeded store. */
    @Before
    fun startServer() = SchoolServer.reset()

    /** FileProvider keeps its roots in a static cache, which would point at an earlier test's files folder. */
    @Before
    fun forgetFileProviderRoots() =
        ReflectionHelpers.getStaticField<HashMap<*, *>>(android.support.v4.content.FileProvider::class.java, "sCache").clear()

    /** Idles the main looper until [done] holds: Volley answers on its own threads. */
    fun waitFor(what: String = "the server's answer", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent()).setup().get()

    /** The activity that [from] started next, waiting for it if a request has to answer first. */
    fun next(from: Activity): Intent {
        var started: Intent? = null
        waitFor("a started activity") { started = shadowOf(from).nextStartedActivity; started != null }
        return started!!
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** The app's dialogs are the support library's AlertDialog. */
    fun latestAlert() = ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog?

    /** Logs in through the login screen the way a user does; returns the login screen. */
    fun login(role: Int, id: String, password: String, session: String): ActivityNewLogin {
        val screen = open(ActivityNewLogin::class.java)
        waitFor("the app info") { screen.appInfo.contains("session") }
        screen.findViewById<RadioGroup>(R.id.rg).check(role)
        screen.findViewById<EditText>(R.id.user).setText(id)
        screen.findViewById<EditText>(R.id.pass).setText(password)
        screen.findViewById<EditText>(R.id.session_mob).setText(session)
        screen.findViewById<android.view.View>(R.id.login).performClick()
        return screen
    }

    /** Logs in and opens the dashboard that the login screen started. */
    fun <T : Activity> loginTo(role: Int, id: String, password: String, session: String, dashboard: Class<T>): T {
        val intent = next(login(role, id, password, session))
        assertNotNull(intent.component)
        return open(dashboard, intent)
    }
}
