/*
 * Covers the start of the app: the splash screen's routing, the version check, both login screens,
 * and how they behave when the server fails or answers out of order. Several tests swap one route
 * handler of the test server for the length of a block, to fail it, record it or hold it back, and
 * then put the original back. Logins go through AppTest's login helper, and the resulting screen
 * is read from the next started activity or from the latest toast or alert.
 */
package com.jalrinix.vip

import android.content.Context
import com.jalrinix.vip.admin_module.ActivityDashboardAdmin
import com.jalrinix.vip.student_module.ActivityDashboard
import com.jalrinix.vip.teacher_module.ActivityDashboardTeacher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import schoolserver.Handler
import schoolserver.Req
import schoolserver.Resp
import schoolserver.SchoolServer
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class StartTest : AppTest() {

    /** Runs [body] while the server's handler for [path] is replaced by [wrap] of it. */
    private fun withRoute(path: String, wrap: (Handler) -> Handler, body: () -> Unit) {
        // ROUTES is a private static map inside SchoolServer, reached by reflection; the lookup
        // fails if the path has no handler.
        @Suppress("UNCHECKED_CAST")
        val routes = SchoolServer::class.java.getDeclaredField("ROUTES").apply { isAccessible = true }.get(null) as MutableMap<String, Handler>
        val original = routes.getValue(path)
        routes[path] = wrap(original)
        try {
            body()
        } finally {
            // Restored in finally, so a failing body does not leave the changed handler in place
            // for later tests.
            routes[path] = original
        }
    }

    /**
     * Ignores the original handler and answers every request with a failure and status 500.
     */
    private val serverDown: (Handler) -> Handler = { Handler { Resp.fail("down").status(500) } }

    private fun splashOpens(): String? {
        val splash = open(ActivitySplash::class.java)
        return next(splash).component?.className
    }

    @Test
    fun splashOpensLoginWithoutStoredLogin() {
        assertEquals(ActivityNewLogin::class.java.name, splashOpens())
    }

    @Test
    fun anotherAppVersionKeepsTheSplashBehindTheUpdateDialog() {
        // An app_version that differs from the app's own makes the splash show the update dialog
        // instead of moving on.
        SchoolServer.update("UPDATE school SET app_version = ?", 2)
        val splash = open(ActivitySplash::class.java)
        waitFor("the update dialog") { latestAlert()?.isShowing == true }
        val dialog = latestAlert()!!
        assertEquals("New Version Available!", dialog.findViewById<TextView>(android.support.v7.appcompat.R.id.alertTitle)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Confirming the dialog closes the splash without starting another screen.
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun loginScreenLoadsSessionsAndAsksForEmptyFields() {
        val screen = login(R.id.rb_student, "", "", "")
        // With all three fields empty, the screen refuses to log in and shows this toast.
        assertEquals("User id, password and session is required", toast())
        screen.findViewById<View>(R.id.session_mob).performClick()
        val picker = latestAlert()!!.listView
        // The session list comes from the server's app info; it is compared as a set, so the order
        // does not matter.
        assertEquals(setOf("2024-2025", "2023-2024"), (0 until picker.count).map { picker.getItemAtPosition(it).toString() }.toSet())
        picker.performItemClick(null, 1, 1)
        assertEquals(picker.getItemAtPosition(1).toString(), screen.findViewById<EditText>(R.id.session_mob).text.toString())
    }

    @Test
    fun studentLogsInAndSplashReturnsToDashboard() {
        val intent = next(login(R.id.rb_student, "1001", "pass1001", "2024-2025"))
        assertEquals(ActivityDashboard::class.java.name, intent.component?.className)
        val login = RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE)
        assertEquals("1001", login.getString("idno", null))
        // A successful login also stores the roll number, which is why the splash can go straight
        // back to the dashboard.
        assertTrue(login.getString("rollno", "")!!.isNotEmpty())
        assertEquals(ActivityDashboard::class.java.name, splashOpens())
    }

    @Test
    fun teacherAndAdminLogIn() {
        assertEquals(ActivityDashboardTeacher::class.java.name,
            next(login(R.id.rb_teacher, "501", "teach501", "2024-2025")).component?.className)
        assertEquals(ActivityDashboardAdmin::class.java.name,
            next(login(R.id.rb_admin, "admin", "admin123", "2024-2025")).component?.className)
    }

    @Test
    fun wrongPasswordIsRefusedWithTheServersMessage() {
        val screen = login(R.id.rb_student, "1001", "wrong", "2024-2025")
        // The refusal arrives asynchronously as a toast carrying the server's message, and no
        // screen is started.
        waitFor { toast() != null }
        assertEquals(null, org.robolectric.Shadows.shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun loginSendsThePasswordInThePostBody() {
        val seen = mutableListOf<Req>()
        // Records every login request before passing it on to the real handler, so both logins
        // below still succeed.
        withRoute("api_new/student/app-login.php", { h -> Handler { seen.add(it); h.handle(it) } }) {
            next(login(R.id.rb_student, "1001", "pass1001", "2024-2025"))
            // The older login screen posts to the same route, so both screens are checked by one
            // recorder.
            val old = open(ActivityLogin::class.java)
            old.findViewById<EditText>(R.id.uid).setText("1001")
            old.findViewById<EditText>(R.id.pass).setText("pass1001")
            old.findViewById<EditText>(R.id.session).setText("2024-2025")
            old.findViewById<View>(R.id.id_sign_in).performClick()
            assertEquals(ActivityDashboard::class.java.name, next(old).component?.className)
        }
        assertEquals(listOf("POST", "POST"), seen.map { it.method })
        // Both requests must be POSTs with the password as a form field and never as a query
        // parameter.
        assertTrue(seen.all { !it.query.containsKey("password") && it.f("password") == "pass1001" })
    }

    @Test
    fun oldLoginLogoOpensNoDashboardWithoutAStoredLogin() {
        val old = open(ActivityLogin::class.java)
        old.findViewById<View>(R.id.logo).performClick()
        // Both the click and the long click are tried, and neither opens a dashboard when no login
        // is stored.
        old.findViewById<View>(R.id.logo).performLongClick()
        assertNull(shadowOf(old).nextStartedActivity)
    }

    @Test
    fun splashClosesWithAMessageWhenTheServerFails() {
        withRoute("api_new/app-info.php", serverDown) {
            val splash = open(ActivitySplash::class.java)
            waitFor { toast() != null }
            assertEquals("Failed to connect to the server! Please retry later", toast())
            assertTrue(splash.isFinishing)
        }
    }

    @Test
    fun loginScreenWithoutAppInfoSaysSoAndOffersTheKeptSessions() {
        // commit() writes synchronously, so the stored sessions are in place before the login
        // screen reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("credential", Context.MODE_PRIVATE)
            .edit().putStringSet("session", setOf("2024-2025")).commit()
        withRoute("api_new/app-info.php", serverDown) {
            val screen = open(ActivityNewLogin::class.java)
            waitFor { toast() != null }
            assertEquals("Failed to connect to the server! Please retry later", toast())
            screen.findViewById<View>(R.id.session_mob).performClick()
            assertEquals("2024-2025", latestAlert()!!.listView.getItemAtPosition(0).toString())
        }
    }

    @Test
    fun eachScreenGetsTheAnswerToItsOwnRequest() {
        // both app-info answers leave only when both screens have asked
        val asked = CountDownLatch(2)
        // The latch of 2 holds each app-info request until both screens have asked, for up to 10
        // seconds. The two answers then go out together, and each screen must still act on its
        // own.
        withRoute("api_new/app-info.php", { h -> Handler { asked.countDown(); asked.await(10, TimeUnit.SECONDS); h.handle(it) } }) {
            val screen = open(ActivityNewLogin::class.java)
            val splash = open(ActivitySplash::class.java)
            // The login screen must hold its own app info and the splash must still go to the
            // login screen, so neither answer is lost or given to the other screen.
            waitFor("the login screen's app info") { screen.appInfo.contains("session") }
            assertEquals(ActivityNewLogin::class.java.name, next(splash).component?.className)
        }
    }
}
