/*
 * Drives the student, teacher and admin dashboards with Robolectric after a login against the test
 * school server. Each test logs in through loginTo, works the options menu or the navigation
 * drawer, and then checks the shared preferences and the next started activity. Logout is
 * confirmed through the latest alert's positive button, and idle() runs the main looper so the
 * dialog's action and any fragment transaction finish before the checks. The admin test also reads
 * the server's school table directly, to compare the SMS switch with what is stored.
 */
package com.jalrinix.vip

import android.content.Context
import android.support.design.widget.NavigationView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.Switch
import android.widget.TextView
import com.jalrinix.vip.admin_module.ActivityDashboardAdmin
import com.jalrinix.vip.admin_module.fragment.dialog_fragment.DialogSettingAdmin
import com.jalrinix.vip.student_module.ActivityDashboard
import com.jalrinix.vip.teacher_module.ActivityDashboardTeacher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import schoolserver.SchoolServer

class DashboardTest : AppTest() {

    /**
     * Reads a preference file of the running test application; the dashboards keep their logins
     * under "login", "teacher_login" and "admin_login".
     */
    private fun prefs(name: String) = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE)

    @Test
    fun studentDashboardShowsNameSwitchesLayoutAndLogsOut() {
        val dash = loginTo(R.id.rb_student, "1001", "pass1001", "2024-2025", ActivityDashboard::class.java)
        assertEquals(prefs("login").getString("name", null), dash.findViewById<TextView>(R.id.user_name).text.toString())
        val options = dash.findViewById<RecyclerView>(R.id.dashboard_option)
        assertTrue(options.layoutManager is GridLayoutManager)
        dash.onOptionsItemSelected(RoboMenuItem(R.id.item_list))
        // The grid is the default; the item_list option swaps in a linear layout. Both checks are
        // needed because GridLayoutManager is itself a LinearLayoutManager.
        assertTrue(options.layoutManager !is GridLayoutManager && options.layoutManager is LinearLayoutManager)
        val menu = dash.findViewById<NavigationView>(R.id.navigation_view).menu
        menu.performIdentifierAction(R.id.about, 0)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        menu.performIdentifierAction(R.id.setting, 0)
        idle()
        // The setting screen is a fragment added under the tag "setting", so it can be found only
        // after idle() has run the transaction.
        assertTrue(dash.supportFragmentManager.findFragmentByTag("setting") != null)
        menu.performIdentifierAction(R.id.logout, 0)
        latestAlert()!!.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(prefs("login").contains("idno"))
        assertEquals(ActivityNewLogin::class.java.name, shadowOf(dash).nextStartedActivity.component?.className)
    }

    /**
     * Shared by the teacher and admin dashboards, whose logout items differ. It confirms the alert
     * and expects the login screen next; each caller checks its own preference file.
     */
    private fun logOut(dash: android.app.Activity, item: Int) {
        dash.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(item, 0)
        latestAlert()!!.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(ActivityNewLogin::class.java.name, shadowOf(dash).nextStartedActivity.component?.className)
    }

    @Test
    fun teacherAndAdminDashboardsLogOut() {
        logOut(loginTo(R.id.rb_teacher, "501", "teach501", "2024-2025", ActivityDashboardTeacher::class.java), R.id.logout_teacher)
        assertFalse(prefs("teacher_login").contains("idno"))
        logOut(loginTo(R.id.rb_admin, "admin", "admin123", "2024-2025", ActivityDashboardAdmin::class.java), R.id.logout_admin)
        assertFalse(prefs("admin_login").contains("login_id"))
    }

    @Test
    fun adminSettingsReadAndSaveTheSmsSwitches() {
        val dash = loginTo(R.id.rb_admin, "admin", "admin123", "2024-2025", ActivityDashboardAdmin::class.java)
        dash.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.setting_admin, 0)
        idle()
        val dialog = dash.supportFragmentManager.findFragmentByTag("setting") as DialogSettingAdmin
        val homework = dialog.view!!.findViewById<Switch>(R.id.homework_switch)
        val stored = { SchoolServer.one("SELECT homework_sms_status FROM school") }
        // Waits until the dialog has loaded the server's value into the switch ("1" meaning on)
        // and is resumed, so the toggle starts from the stored state.
        waitFor("the switches") { homework.isChecked == (stored() == "1") && dialog.isResumed }
        val before = stored()
        // Marked pressed before the click, as a touch would leave it.
        homework.isPressed = true
        homework.performClick()
        // The save reaches the server asynchronously, so this polls until the stored value
        // changes; after that, a checked switch must read "1" and an unchecked one "2".
        waitFor("the saved setting") { stored() != before }
        assertEquals(if (homework.isChecked) "1" else "2", stored())
    }
}
