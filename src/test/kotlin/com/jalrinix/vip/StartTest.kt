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
import schoolserver.SchoolServer
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class StartTest : AppTest() {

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
        SchoolServer.update("UPDATE school SET app_version = ?", 2)
        val splash = open(ActivitySplash::class.java)
        waitFor("the update dialog") { latestAlert()?.isShowing == true }
        val dialog = latestAlert()!!
        assertEquals("New Version Available!", dialog.findViewById<TextView>(android.support.v7.appcompat.R.id.alertTitle)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun loginScreenLoadsSessionsAndAsksForEmptyFields() {
        val screen = login(R.id.rb_student, "", "", "")
        assertEquals("User id, password and session is required", toast())
        screen.findViewById<View>(R.id.session_mob).performClick()
        val picker = latestAlert()!!.listView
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
        waitFor { toast() != null }
        assertEquals(null, org.robolectric.Shadows.shadowOf(screen).nextStartedActivity)
    }
}
