package com.jalrinix.vip

import android.content.Context
import com.jalrinix.vip.admin_module.ActivityDashboardAdmin
import com.jalrinix.vip.student_module.ActivityDashboard
import com.jalrinix.vip.teacher_module.ActivityDashboardTeacher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
