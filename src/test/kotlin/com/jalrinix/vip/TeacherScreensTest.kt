/*
 * Robolectric tests for the teacher side: each test logs in as teacher 501 for 2024-2025, reaches
 * a screen through a dashboard tile, and drives its spinners, grids and lists. It then checks
 * toasts, started intents and rows read back through SchoolServer. tile() combines login, a tap on
 * the dashboard list and opening the started activity, while tap() idles the main looper and waits
 * for a row's view holder before clicking it or a view inside it. attendanceOf() and makeResult()
 * build the longer flows several tests share, and ReflectionHelpers reaches private fields and
 * listeners that the screens expose no other way.
 */
package com.jalrinix.vip

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CalendarView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.jalrinix.vip.fragment.dialog.DialogFullImage
import com.jalrinix.vip.model.StudentModel
import com.jalrinix.vip.model.StudentPerformanceModel
import com.jalrinix.vip.student_module.ActivityCommunication
import com.jalrinix.vip.teacher_module.*
import com.jalrinix.vip.teacher_module.adapter.recycler.ResultAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.util.ReflectionHelpers
import schoolserver.SchoolServer
import java.io.File
import java.time.Duration
import java.time.LocalDate

class TeacherScreensTest : AppTest() {

    /**
     * Logs in again on every call, so each screen opened through it starts from a new teacher
     * dashboard; the started intent's class is checked before it is opened.
     */
    private fun <T : Activity> tile(position: Int, screen: Class<T>): T {
        val dashboard = loginTo(R.id.rb_teacher, "501", "teach501", "2024-2025", ActivityDashboardTeacher::class.java)
        tap(dashboard.findViewById(R.id.dashboard_option), position)
        val intent = next(dashboard)
        assertEquals(screen.name, intent.component?.className)
        return open(screen, intent)
    }

    /** Taps a list row (or the view [id] inside it) once the list has laid it out. */
    private fun tap(list: RecyclerView, position: Int, id: Int = 0) {
        // Idling first runs posted layout and adapter work, so a row bound by a pending update can
        // be found.
        shadowOf(Looper.getMainLooper()).idle()
        waitFor("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        (if (id == 0) row else row.findViewById<View>(id)).performClick()
    }

    /**
     * Returning -1 separates a list with no adapter yet from an empty one, so a wait for 0 rows
     * cannot pass early.
     */
    private fun count(list: RecyclerView) = list.adapter?.itemCount ?: -1

    private fun connection(activity: Activity) =
        shadowOf(activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)

    private fun grantCamera(activity: Activity) = shadowOf(activity.application)
        .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * The capture result carries an 8 x 8 bitmap, and after the success toast the stored photo
     * name must match the "teacher_login" preference and have a media row under media/photo/.
     */
    @Test
    fun profileShowsTheTeacherAndUploadsANewPhoto() {
        val screen = tile(0, ActivityProfileTeacher::class.java)
        assertEquals("Meena Kumari", screen.findViewById<TextView>(R.id.name).text.toString())
        grantCamera(screen)
        screen.findViewById<View>(R.id.user_dp).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.camera).performClick()
        val camera = shadowOf(screen).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val photo = Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565)
        // The bitmap goes in the "data" extra, the form a camera uses to return a thumbnail when
        // no output file was requested.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", photo))
        waitFor { toast() == "Profile photo updated successfully" }
        val name = SchoolServer.one("SELECT photo FROM teachers WHERE idno = '501'")
        assertEquals(name, screen.getSharedPreferences("teacher_login", 0).getString("photo", ""))
        assertEquals(1, SchoolServer.rows("SELECT path FROM media WHERE path = ?", "media/photo/$name").size)
    }

    /**
     * The new password is typed twice, so the screen returns to login and the new password reaches
     * the teacher dashboard.
     */
    @Test
    fun changedPasswordReturnsToLoginAndLogsIn() {
        val screen = tile(7, ActivityChangePasswordTeacher::class.java)
        screen.findViewById<EditText>(R.id.et_tch_old_pass).setText("teach501")
        screen.findViewById<EditText>(R.id.et_tch_new_pass).setText("chalk42")
        screen.findViewById<EditText>(R.id.et_tch_retype_pass).setText("chalk42")
        screen.findViewById<View>(R.id.bt_tch_change_pass).performClick()
        assertEquals(ActivityNewLogin::class.java.name, next(screen).component?.className)
        assertEquals(ActivityDashboardTeacher::class.java.name,
            next(login(R.id.rb_teacher, "501", "chalk42", "2024-2025")).component?.className)
    }

    /** Mark Attendance → Submit Attendance for class I, section A on [date] (yyyy, month 0-based, day). */
    private fun attendanceOf(year: Int, month: Int, day: Int): ActivitySubmitAttendance {
        val mark = tile(1, ActivityMarkAttendance::class.java)
        val classes = mark.findViewById<Spinner>(R.id.class_spinner)
        // Waiting for six class entries keeps the selection below from landing on an empty
        // adapter.
        waitFor { classes.adapter?.count == 6 }
        // the calendar's day tap, as the screen's own listener receives it
        val cal = mark.findViewById<CalendarView>(R.id.cal)
        // The listener lives in mOnDateChangeListener of the private mDelegate, so it takes two
        // reflection reads to reach it.
        ReflectionHelpers.getField<CalendarView.OnDateChangeListener>(ReflectionHelpers.getField(cal, "mDelegate"),
            "mOnDateChangeListener").onSelectedDayChange(cal, year, month, day)
        classes.setSelection(1)
        tap(mark.findViewById(R.id.grid), 0, R.id.ad_tv)
        mark.findViewById<View>(R.id.proceed_button).performClick()
        val screen = open(ActivitySubmitAttendance::class.java, next(mark))
        // Both conditions matter: the two students must be listed and isSMSAllowedAbs must read 1
        // before submitting, or the absentee SMS checked later could be missing.
        waitFor { count(screen.findViewById(R.id.rec_submit_att)) == 2 &&
                ReflectionHelpers.getField<Int>(screen, "isSMSAllowedAbs") == 1 }
        return screen
    }

    /**
     * Month 6 is July (0-based), so this is 16 July 2024. Searching narrows to one student after
     * 600 ms, clearing restores both, and tapping row 0 makes 1001 the absentee. Submitting stores
     * A for 1001, P for 1002 and one SMS log row.
     */
    @Test
    fun attendanceIsStoredForTheChosenDayWithOneSmsPerAbsentee() {
        val screen = attendanceOf(2024, 6, 16)
        val list = screen.findViewById<RecyclerView>(R.id.rec_submit_att)
        screen.findViewById<EditText>(R.id.search_box).setText("diya")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(1, count(list))
        screen.findViewById<EditText>(R.id.search_box).setText("")
        // Clearing the box restores both rows without idling the looper.
        assertEquals(2, count(list))
        tap(list, 0)
        screen.findViewById<View>(R.id.submit_button).performClick()
        waitFor { screen.isFinishing }
        assertEquals("A", SchoolServer.one("SELECT att FROM attendance WHERE idno = '1001' AND adate = DATE '2024-07-16'"))
        assertEquals("P", SchoolServer.one("SELECT att FROM attendance WHERE idno = '1002' AND adate = DATE '2024-07-16'"))
        val sms = SchoolServer.rows("SELECT mobile, page FROM sms_log")
        // Exactly one SMS row: the absent student's number, under the absent-attendance page.
        assertEquals(listOf(mapOf<String, Any>("mobile" to "9876500001", "page" to "Android/Teacher/SubmitAttendance/Absent")), sms)
    }

    /**
     * 14 July 2024 is a Sunday: the server refuses it, and the screen must hide its dialog, stay
     * open and store nothing.
     */
    @Test
    fun attendanceRefusedOnASundayShowsTheMessageWithoutTheProgressDialog() {
        val screen = attendanceOf(2024, 6, 14)
        tap(screen.findViewById(R.id.rec_submit_att), 1)
        screen.findViewById<View>(R.id.submit_button).performClick()
        waitFor { toast()?.contains("closed") == true }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(screen.isFinishing)
        assertEquals(null, SchoolServer.one("SELECT att FROM attendance WHERE adate = DATE '2024-07-14'"))
    }

    /**
     * Opened with no network, no class list loads, so proceed must ask for a class.
     */
    @Test
    fun markAttendanceOpenedWithoutConnectionAsksForAClass() {
        val dashboard = loginTo(R.id.rb_teacher, "501", "teach501", "2024-2025", ActivityDashboardTeacher::class.java)
        connection(dashboard).setActiveNetworkInfo(null)
        tap(dashboard.findViewById(R.id.dashboard_option), 1)
        val mark = open(ActivityMarkAttendance::class.java, next(dashboard))
        mark.findViewById<View>(R.id.proceed_button).performClick()
        assertEquals("Please select class to proceed", toast())
    }

    /**
     * Tapping the strip's first day shows the homework list with ten entries.
     */
    @Test
    fun homeworkStripListsTheTeachersHomeworkOfTheTappedDay() {
        val screen = tile(2, ActivityAssignHomework::class.java)
        // Waiting until the latest dialog is hidden lets the screen finish its opening load before
        // the strip is tapped.
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        val strip = screen.findViewById<android.view.ViewGroup>(R.id.timeline).getChildAt(0) as RecyclerView
        tap(strip, 0)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.rec_homework).visibility)
        assertEquals(10, count(screen.findViewById(R.id.rec_homework)))
    }

    /**
     * Menu action, third class entry, first subject, section cell 1, detail text and a camera
     * picture are submitted together. The result must be a homework row dated today with its file
     * under media/homework, a media row, SMS to two numbers and one entry in a reopened homework
     * list.
     */
    @Test
    fun homeworkWithPictureIsAssignedWithSmsAndListedForToday() {
        val list = tile(2, ActivityAssignHomework::class.java)
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        list.onOptionsItemSelected(RoboMenuItem(R.id.action_add_homework))
        val screen = open(ActivityAddHomework::class.java, next(list))
        val classes = screen.findViewById<Spinner>(R.id.class_spinner)
        // The class list, the SMS flag and the subject list fill separately, so all three are
        // awaited before anything is chosen.
        waitFor { classes.adapter?.count == 6 && ReflectionHelpers.getField<Int>(screen, "isSMSAllowed") == 1 &&
                ReflectionHelpers.getField<ArrayList<*>>(screen, "subjectList").isNotEmpty() }
        classes.setSelection(2)
        val subjects = screen.findViewById<Spinner>(R.id.class_spinner2)
        // Subjects reload for the chosen class, so their spinner is awaited before selecting.
        waitFor { subjects.adapter.count == 6 }
        subjects.setSelection(1)
        tap(screen.findViewById(R.id.grid_rec), 1, R.id.ad_tv)
        screen.findViewById<EditText>(R.id.et_detail).setText("Learn the poem by heart")
        // the camera writes its picture where the screen asked; as on a device, the public folders lie in external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        grantCamera(screen)
        // Registering a camera activity lets the capture intent resolve when the screen looks up a
        // handler.
        shadowOf(screen.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
        screen.findViewById<View>(R.id.add_pic).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.camera).performClick()
        val camera = shadowOf(screen).nextStartedActivityForResult
        // The test plays the camera: it creates the folder and writes a small JPEG to the screen's
        // imagePath before returning RESULT_OK.
        File(screen.imagePath).apply { parentFile!!.mkdirs() }.outputStream().use {
            Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // The result has no data; the picture is taken from the file written at imagePath.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null)
        screen.findViewById<View>(R.id.assign_homework).performClick()
        waitFor { screen.isFinishing }
        val hw = SchoolServer.row("SELECT class, section, subject, file, hdate FROM homework WHERE detail = 'Learn the poem by heart'")!!
        // hdate is compared with LocalDate.now(), so the homework must be stored for the day the
        // test runs.
        assertEquals(mapOf("class" to "II", "section" to "B", "subject" to "English", "file" to "media/homework/${screen.imageName}",
            "hdate" to LocalDate.now().toString()), hw)
        assertEquals(1, SchoolServer.rows("SELECT path FROM media WHERE path = ?", hw["file"]).size)
        assertEquals(listOf("9876500007", "9876500008"), SchoolServer.list("SELECT mobile FROM sms_log WHERE page = 'Android/Teacher/AddHomework' ORDER BY mobile"))
        // A freshly opened list shows only the one homework given today.
        val again = open(ActivityAssignHomework::class.java)
        waitFor { count(again.findViewById(R.id.rec_homework)) == 1 }
    }

    /**
     * Nine images are listed, event entry 2 narrows them to three, and tapping the first opens the
     * full-image dialog with its URL.
     */
    @Test
    fun galleryFiltersByEventAndShowsAnImageFullSize() {
        val screen = tile(4, ActivityImageGalleryTeacher::class.java)
        val grid = screen.findViewById<RecyclerView>(R.id.rec_gallery)
        waitFor { count(grid) == 9 }
        screen.findViewById<Spinner>(R.id.spn_event).setSelection(2)
        waitFor { count(grid) == 3 }
        tap(grid, 0)
        // The dialog fragment appears after the tap, so the test waits for the "img" tag before
        // reading its argument.
        waitFor { screen.supportFragmentManager.findFragmentByTag("img") != null }
        assertEquals("http://vip.app-host.example/media/gallery/sports_day_1.png",
            (screen.supportFragmentManager.findFragmentByTag("img") as DialogFullImage).arguments!!.getString("image"))
    }

    /** Submit Result → Make Result for class I-A in the term at [term], its rows showing the [stored] mark. */
    private fun makeResult(pattern: Int, term: Int, max: Int, stored: String): Pair<Intent, ActivityMakeResult> {
        // Every school row gets this result_pattern before the screen loads, so the term choice
        // and max mark follow the pattern under test.
        SchoolServer.update("UPDATE school SET result_pattern = ?", pattern)
        val screen = tile(5, ActivitySubmitResult::class.java)
        val classes = screen.findViewById<Spinner>(R.id.class_spinner)
        waitFor { classes.adapter?.count == 6 }
        classes.setSelection(1)
        screen.findViewById<Spinner>(R.id.term_spinner).setSelection(term)
        tap(screen.findViewById(R.id.grid), 0, R.id.ad_tv)
        screen.findViewById<View>(R.id.make_result).performClick()
        val intent = next(screen)
        // The max mark travels in the intent and depends on pattern and term: 100 for pattern 1,
        // term entry 2, and 50 for pattern 2, term entry 1.
        assertEquals(max, intent.getIntExtra("max_mark", 0))
        val make = open(ActivityMakeResult::class.java, intent)
        val rows = make.findViewById<RecyclerView>(R.id.rec_make_result)
        // Waits for both rows and for the first row's first subject field to show the stored mark,
        // so the rows are bound with saved data.
        waitFor { count(rows) == 2 && rows.findViewHolderForAdapterPosition(0)?.itemView
            ?.findViewById<EditText>(R.id.subject_1)?.text?.toString() == stored }
        return Pair(intent, make)
    }

    /** Make Result shows the stored mark and saves a new one. */
    private fun result(pattern: Int, term: Int, max: Int, stored: String) {
        val (intent, make) = makeResult(pattern, term, max, stored)
        val rows = make.findViewById<RecyclerView>(R.id.rec_make_result)
        val hindi = rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<EditText>(R.id.subject_2)
        hindi.requestFocus()
        // One over the maximum, such as 101 when max is 100, must raise the max-allowed toast at
        // once.
        hindi.setText("${max + 1}")
        assertEquals("Max allowed number is $max", toast())
        // Three under the maximum, such as 97, is accepted and is the value checked in the
        // database.
        hindi.setText("${max - 3}")
        make.findViewById<View>(R.id.submit_result).performClick()
        waitFor { toast() == "Marks saved successfully" }
        // The term name comes from the intent's "term" extra, so the query follows the term the
        // screen used.
        assertEquals("${max - 3}", SchoolServer.one("SELECT obtain FROM marks WHERE idno = '1001' AND pattern = ? AND term = ?" +
                " AND subject = 'Hindi'", pattern, intent.getStringExtra("term")))
    }

    /**
     * Pattern 1, term entry 2: max 100, and the first row's first subject shows 67.
     */
    @Test
    fun resultMarksAreShownAndSaved() = result(1, 2, 100, "67")

    /**
     * Pattern 2, term entry 1: max 50, and the first row's first subject shows 20.
     */
    @Test
    fun mpBoardResultUsesItsOwnTermsAndEndpoints() = result(2, 1, 50, "20")

    /**
     * Marks typed in a row must stay with that row's student when rows are rebound or reordered.
     */
    @Test
    fun resultRowsKeepTheirOwnStudentsMarks() {
        val make = makeResult(1, 2, 100, "67").second
        val rows = make.findViewById<RecyclerView>(R.id.rec_make_result)
        fun field(row: Int, id: Int): EditText {
            waitFor("row $row") { rows.findViewHolderForAdapterPosition(row) != null }
            return rows.findViewHolderForAdapterPosition(row)!!.itemView.findViewById(id)
        }
        // Typing then clearing must leave the field empty after a rebind, not bring the stored
        // mark back.
        field(1, R.id.subject_1).run { requestFocus(); setText("5"); setText("") }
        rows.adapter!!.notifyDataSetChanged()
        assertEquals("", field(1, R.id.subject_1).text.toString())
        // a mark typed for 1002 (row 1) stays with 1002 when the rows are given in another order
        field(1, R.id.subject_2).run { requestFocus(); setText("41") }
        val adapter = rows.adapter as ResultAdapter
        // Reversing the list swaps the two students, so row 1 now holds 1001; the map copy carries
        // the typed marks along.
        adapter.updateList(ReflectionHelpers.getField<List<StudentModel>>(adapter, "list").reversed(), HashMap(adapter.map))
        assertEquals("80", field(1, R.id.subject_2).text.toString()) // 1001's stored Hindi mark
        field(0, R.id.subject_3).run { requestFocus(); setText("33") }
        make.findViewById<View>(R.id.submit_result).performClick()
        waitFor { toast() == "Marks saved successfully" }
        val maths = "SELECT obtain FROM marks WHERE idno = ? AND pattern = 1 AND term = 'Term 2' AND subject = 'Mathematics'"
        // 1002 gets the 33 typed into row 0 after the reversal, and 1001's Mathematics mark reads
        // 93.
        assertEquals(listOf("33", "93"), listOf(SchoolServer.one(maths, "1002"), SchoolServer.one(maths, "1001")))
    }

    /**
     * The network is off while the screen opens and back on before the tap: the lists never
     * loaded, so make result asks for a class.
     */
    @Test
    fun makeResultAsksForAClassWhenTheListsDidNotLoad() {
        val dashboard = loginTo(R.id.rb_teacher, "501", "teach501", "2024-2025", ActivityDashboardTeacher::class.java)
        // The current network info is kept so it can be restored once the screen has opened.
        val network = dashboard.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        connection(dashboard).setActiveNetworkInfo(null)
        tap(dashboard.findViewById(R.id.dashboard_option), 5)
        val screen = open(ActivitySubmitResult::class.java, next(dashboard))
        connection(dashboard).setActiveNetworkInfo(network)
        screen.findViewById<View>(R.id.make_result).performClick()
        assertEquals("Please select class", toast())
    }

    /**
     * Moving class V's students into IV leaves V empty; choosing V shows the no-student toast, and
     * a section tap lists nobody.
     */
    @Test
    fun performanceSectionOfAClassWithNoStudentsListsNobody() {
        SchoolServer.update("UPDATE students SET class = 'IV' WHERE class = 'V'")
        val screen = tile(6, ActivityEditPerformance::class.java)
        val classes = screen.findViewById<Spinner>(R.id.class_spin)
        waitFor { classes.adapter?.count == 6 }
        classes.setSelection(1)
        val list = screen.findViewById<RecyclerView>(R.id.rec_edit_performance_teacher)
        waitFor { count(list) == 4 }
        classes.setSelection(5)
        waitFor { toast() == "No student found in class V" }
        tap(screen.findViewById(R.id.section_grid), 0, R.id.ad_tv)
        assertEquals(0, count(list))
    }

    /**
     * Section cell 1 lists two students. Saving a remark for the first stores it for 1003, and
     * after the reload that student has four remarks, the new one numbered 4 in the read-more
     * text.
     */
    @Test
    fun performanceRemarkIsAddedAndListedForTheChosenSection() {
        val screen = tile(6, ActivityEditPerformance::class.java)
        val classes = screen.findViewById<Spinner>(R.id.class_spin)
        waitFor { classes.adapter?.count == 6 }
        classes.setSelection(1)
        val list = screen.findViewById<RecyclerView>(R.id.rec_edit_performance_teacher)
        waitFor { count(list) == 4 }
        tap(screen.findViewById(R.id.section_grid), 1, R.id.ad_tv)
        assertEquals(2, count(list))
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<EditText>(R.id.et_comment).setText("Reads aloud with confidence")
        tap(list, 0, R.id.save)
        waitFor { toast() == "Performance added successfully" }
        assertEquals("Reads aloud with confidence", SchoolServer.one("SELECT comment FROM performance WHERE idno = '1003' ORDER BY id DESC"))
        // The row count stays 2 through the reload, so the wait watches the first student's remark
        // list reach four instead.
        waitFor("the reload") { ReflectionHelpers.getField<List<StudentPerformanceModel>>(list.adapter, "list")[0].performanceList.size == 4 }
        assertEquals(2, count(list))
        tap(list, 0, R.id.read_more)
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.content).text.contains("4 : Reads aloud with confidence"))
    }

    @Test
    fun chatTileOpensTheCommunicationScreen() {
        val dashboard = loginTo(R.id.rb_teacher, "501", "teach501", "2024-2025", ActivityDashboardTeacher::class.java)
        tap(dashboard.findViewById(R.id.dashboard_option), 3)
        assertEquals(ActivityCommunication::class.java.name, next(dashboard).component?.className)
    }

    /**
     * Screens opened with no intent: the performance list shows 35 rows, the achievement class
     * spinner matches the school_class array, and menu actions lead on to the edit screens.
     */
    @Test
    fun screensNothingStartsOpenByIntent() {
        val perf = open(ActivityAddPerformance::class.java)
        assertEquals(35, count(perf.findViewById(R.id.rec_performance_teacher)))
        // The same menu id as the homework add action; on this screen it leads to the
        // edit-performance screen.
        perf.onOptionsItemSelected(RoboMenuItem(R.id.action_add_homework))
        assertEquals(ActivityEditPerformance::class.java.name, next(perf).component?.className)
        val ach = open(ActivityAddAchievement::class.java)
        assertEquals(ach.resources.getStringArray(R.array.school_class).size,
            ach.findViewById<Spinner>(R.id.class_perform_spin).adapter.count)
        ach.onOptionsItemSelected(RoboMenuItem(R.id.action_add_homework))
        val edit = open(ActivityEditAchievement::class.java, next(ach))
        assertEquals("Achievement", edit.findViewById<TextView>(R.id.app_title).text.toString())
        assertEquals("Upload Notes", open(ActivityUploadNote::class.java).findViewById<TextView>(R.id.app_title).text.toString())
    }
}
