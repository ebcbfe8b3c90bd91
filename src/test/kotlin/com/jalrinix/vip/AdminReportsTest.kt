/*
 * Robolectric tests of the admin dashboard's report screens, run against the test school server,
 * whose database one test also queries to compute an expected total. Each test logs in as admin,
 * taps a dashboard tile found by its label and drives the picker screen: date dialogs, class
 * spinner, section chips, then See Data. The test then follows the started intent into the viewer
 * activity. Checks read the URL the WebView last loaded and fetch that URL to find expected names
 * and totals in the page. Pickers must be driven in order, dates or class first and See Data last,
 * and the helpers bind list rows by hand to reach their click listeners.
 */
package com.jalrinix.vip

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.jalrinix.vip.admin_module.*
import com.jalrinix.vip.student_module.ActivityDashboard
import com.jalrinix.vip.teacher_module.ActivityDashboardTeacher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.time.Duration

class AdminReportsTest : AppTest() {

    /**
     * Every test starts here with the test admin account and session 2024-2025, which is why each
     * expected URL carries session=2024-2025.
     */
    private fun dashboard() = loginTo(R.id.rb_admin, "admin", "admin123", "2024-2025", ActivityDashboardAdmin::class.java)

    /** Binds item [pos] of a list as the list would and returns its view (its click listeners set). */
    private fun item(list: RecyclerView, pos: Int): View {
        val adapter = list.adapter!!
        // Does what RecyclerView does for a visible row: create a holder of the row's view type
        // and bind it at pos. The returned view then has the click listeners that onBindViewHolder
        // sets, with no layout pass needed.
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(pos))
        adapter.bindViewHolder(holder, pos)
        return holder.itemView
    }

    /** Taps the dashboard tile named [name] and opens the screen it starts. */
    private fun <T : Activity> tile(dash: ActivityDashboardAdmin, name: String, cls: Class<T>): T {
        val list = dash.findViewById<RecyclerView>(R.id.dashboard_option)
        // Binds every tile and keeps the first whose text_item equals name exactly; first() throws
        // when no tile has that label.
        val tile = (0 until list.adapter!!.itemCount).map { item(list, it) }
            .first { it.findViewById<TextView>(R.id.text_item).text == name }
        tile.performClick()
        val intent = next(dash)
        // The started intent must name cls before it is opened, so a wrong tile fails here with
        // both class names shown.
        assertEquals(cls.name, intent.component?.className)
        return open(cls, intent)
    }

    /** Picks a date in the dialog that tapping the [id] label opens. */
    private fun pickDate(screen: Activity, id: Int, year: Int, month0: Int, day: Int) {
        screen.findViewById<View>(id).performClick()
        // Depends on the label's click having just shown a DatePickerDialog, which Robolectric
        // then reports as the latest dialog.
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // month0 is 0-based as in Calendar: (2024, 3, 1) is the 1st of April and appears as
        // fmonth=4 in the fee sheet URL.
        dialog.updateDate(year, month0, day)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive button fires the date listener; idling the main looper runs whatever the
        // screen posted in response.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits for the class list, picks [cls] and (when given) the section chip [section], taps See Data. */
    private fun choose(screen: Activity, cls: String, section: String? = null) {
        val spinner = screen.findViewById<Spinner>(R.id.class_spinner)
        // The spinner gets its adapter only once the class list has loaded, so selecting any
        // earlier would fail.
        waitFor("the class list") { spinner.adapter != null }
        // Selects the first entry equal to cls; first() throws if that class is not offered.
        spinner.setSelection((0 until spinner.adapter.count).first { spinner.adapter.getItem(it) == cls })
        if (section != null) {
            // Section chips form a RecyclerView; each chip is bound and the one whose ad_tv text
            // equals section is clicked.
            val chips = screen.findViewById<RecyclerView>(R.id.grid_rec)
            (0 until chips.adapter!!.itemCount).map { item(chips, it).findViewById<TextView>(R.id.ad_tv) }
                .first { it.text == section }.performClick()
        }
        screen.findViewById<View>(R.id.see_data).performClick()
    }

    /** The report a picker's viewer loads: its URL and the page the server gives for it. */
    private fun <T : Activity> report(picker: Activity, viewer: Class<T>, webView: Int): Pair<String, String> {
        // Opens the viewer from the intent the picker started and takes the URL its WebView last
        // loaded.
        val url = shadowOf(open(viewer, next(picker)).findViewById<WebView>(webView)).lastLoadedUrl
        // Fetching the URL needs the server to be reachable; the returned page text is what the
        // assertions search.
        return url to URL(url).readText()
    }

    /**
     * Fetches the page of a screen that loads its own WebView, with no picker or viewer step.
     */
    private fun page(screen: Activity, webView: Int): String = URL(shadowOf(screen.findViewById<WebView>(webView)).lastLoadedUrl).readText()

    @Test
    fun feeCollectionAndExpenseSheetShowTheRangesRows() {
        val dash = dashboard()
        val fees = tile(dash, "Fee Collection", ActivityFeeCollection::class.java)
        pickDate(fees, R.id.from_date, 2024, 3, 1)
        pickDate(fees, R.id.to_date, 2024, 3, 30)
        fees.findViewById<View>(R.id.see_data).performClick()
        // The sheet loads inside ActivityFeeCollection itself; no viewer activity is started.
        val url = shadowOf(fees.findViewById<WebView>(R.id.webview)).lastLoadedUrl
        // Day, 1-based month and year of each end go as separate parameters: fdate/fmonth/fyear
        // and tdate/tmonth/tyear.
        assertEquals("http://vip.school-portal.example/api_new/admin/collection_sheet.php?fdate=1&fmonth=4&fyear=2024" +
                "&tdate=30&tmonth=4&tyear=2024&session=2024-2025&school_id=1", url)
        // The expected total is the sum of paid over the same range, read straight from the
        // receipts table, so the sheet must agree with the database.
        val april = schoolserver.SchoolServer.one("SELECT SUM(paid) FROM receipts WHERE udate BETWEEN DATE '2024-04-01' AND DATE '2024-04-30'")
        val sheet = URL(url).readText()
        assertTrue(sheet.contains("Aarav Sharma") && sheet.contains("Total collection: $april"))

        val expenses = tile(dash, "Expense Sheet", ActivityExpenseSheet::class.java)
        pickDate(expenses, R.id.from_date, 2024, 3, 1)
        // 4 zero-based is May, so the range runs from the 1st of April to the 31st of May.
        pickDate(expenses, R.id.to_date, 2024, 4, 31)
        expenses.findViewById<View>(R.id.see_data).performClick()
        val spent = page(expenses, R.id.webview)
        assertTrue(spent.contains("Registers and chalk") && spent.contains("Classroom fans") && spent.contains("Total expense: 22500"))
        // An expense the range must leave out.
        assertFalse(spent.contains("Library books"))
    }

    @Test
    fun duesShowWhatIsOutstandingUpToTheMonth() {
        val dues = tile(dashboard(), "Dues", ActivityDues::class.java)
        // Position 3 of the month spinner; the URL must carry it as fmonth=6.
        dues.findViewById<Spinner>(R.id.month_spinner).setSelection(3) // June
        choose(dues, "II", "A")
        val (url, page) = report(dues, ActivityViewDue::class.java, R.id.web_view_due)
        // The class and section picked through choose() arrive as class=II and section=A.
        assertEquals("http://portal.example/api_new/admin/app-complete-outstanding.php?session=2024-2025&school_id=1" +
                "&class=II&fmonth=6&section=A", url)
        // 1005 has paid through June; 1006 still owes half of April's mess charges
        assertTrue(page.contains("Ishita Reddy") && page.contains("Total due: 1500"))
        assertFalse(page.contains("Arjun Verma"))
    }

    @Test
    fun studentDetailAndNewStudentListTheClass() {
        val dash = dashboard()
        val detail = tile(dash, "Student Detail", ActivityStudentDetail::class.java)
        // No section chip is tapped, so the URL carries an empty section= parameter.
        choose(detail, "I")
        val (url, all) = report(detail, ActivityViewStudentDetail::class.java, R.id.web_view_student_detail)
        assertEquals("http://api.example/api_new/admin/app-personal_detail.php?class=I&section=&session=2024-2025&school_id=1", url)
        assertTrue(listOf("Aarav Sharma", "Diya Patel", "Vivaan Gupta", "Ananya Singh").all { all.contains(it) })

        val fresh = tile(dash, "New Student", ActivityNewStudent::class.java)
        choose(fresh, "I")
        val (newUrl, admitted) = report(fresh, ActivityViewNewStudent::class.java, R.id.web_view_student_detail)
        // Same picker flow as Student Detail; the new-student report differs by the trailing
        // stype=new, and its page lists only the newly admitted student.
        assertTrue(newUrl.endsWith("&stype=new"))
        assertTrue(admitted.contains("Ananya Singh") && !admitted.contains("Aarav Sharma"))
    }

    @Test
    fun busAndHostelDetailListTheirStudents() {
        val dash = dashboard()
        val bus = tile(dash, "Bus Detail", ActivityBusDetail::class.java)
        choose(bus, "I", "B")
        val (url, riders) = report(bus, ActivityViewBusDetail::class.java, R.id.web_view_bus_detail)
        assertEquals("http://portal.example/api_new/admin/app-bus-detail.php?session=2024-2025&school_id=1&class=I&section=B", url)
        assertTrue(riders.contains("Vivaan Gupta") && riders.contains("Station Road") && !riders.contains("Ananya Singh"))

        val hostel = tile(dash, "Hostel Detail", ActivityHostelDetail::class.java)
        choose(hostel, "I")
        // The hostel viewer is read through the web_view_bus_detail id.
        val (_, boarders) = report(hostel, ActivityViewHostelDetail::class.java, R.id.web_view_bus_detail)
        assertTrue(boarders.contains("Diya Patel") && boarders.contains("H-1002") && !boarders.contains("Aarav Sharma"))
    }

    @Test
    fun enquiryAndCancelledStudentReports() {
        val dash = dashboard()
        // Both screens load their report on opening, with no picker step, and both are read
        // through web_view_cancel_student.
        val enquiries = page(tile(dash, "Enquiry Detail", ActivityEnquiryDetail::class.java), R.id.web_view_cancel_student)
        assertTrue(enquiries.contains("Yash Agarwal") && enquiries.contains("Om Tiwari") && enquiries.contains("5 enquiries"))
        val cancelled = page(tile(dash, "Cancel Student", ActivityCancelStudent::class.java), R.id.web_view_cancel_student)
        // The cancelled report must show the reason given as well as the name.
        assertTrue(cancelled.contains("Riya Mishra") && cancelled.contains("Family moved to another city"))
        assertFalse(cancelled.contains("Aarav Sharma"))
    }

    @Test
    fun studentPortalLogsInAsTheStudent() {
        val dash = dashboard()
        val portal = tile(dash, "Student Portal", ActivityStudentPortal::class.java)
        val list = portal.findViewById<RecyclerView>(R.id.rec_student)
        waitFor("the student list") { list.adapter!!.itemCount > 0 }
        // The full list holds 19 students before any search.
        assertEquals(19, list.adapter!!.itemCount)
        portal.findViewById<EditText>(R.id.search_box).setText("Kapoor")
        // Lets 600 ms of main-looper time pass, so filtering posted with a delay of up to that
        // long runs before the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(1, list.adapter!!.itemCount)
        // Tapping the one remaining row opens the student dashboard for that student.
        item(list, 0).performClick()
        val student = open(ActivityDashboard::class.java, next(portal))
        assertEquals("Myra Kapoor", student.findViewById<TextView>(R.id.user_name).text.toString())
        val login = RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE)
        // The tap writes the student's idno into the "login" preferences and sets admin_pass
        // there.
        assertEquals("1010", login.getString("idno", null))
        assertTrue(login.getBoolean("admin_pass", false))
        // With those preferences, the splash screen still routes back to the admin dashboard.
        assertEquals(ActivityDashboardAdmin::class.java.name, next(open(ActivitySplash::class.java)).component?.className)
    }

    @Test
    fun teacherPortalLogsInAsTheTeacherAndOneBackLeaves() {
        val portal = tile(dashboard(), "Teacher Portal", ActivityTeacherPortal::class.java)
        val list = portal.findViewById<RecyclerView>(R.id.rec_teacher)
        waitFor("the teacher list") { list.adapter!!.itemCount > 0 }
        // The full teacher list holds 6 entries before the search.
        assertEquals(6, list.adapter!!.itemCount)
        portal.findViewById<EditText>(R.id.search_box).setText("Desai")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(1, list.adapter!!.itemCount)
        item(list, 0).performClick()
        val teacher = open(ActivityDashboardTeacher::class.java, next(portal))
        val login = RuntimeEnvironment.getApplication().getSharedPreferences("teacher_login", Context.MODE_PRIVATE)
        // A teacher login goes to its own "teacher_login" preferences, not to "login".
        assertEquals("503", login.getString("idno", null))
        teacher.onBackPressed()
        // One back press must finish the teacher dashboard rather than go to another screen.
        assertTrue(teacher.isFinishing)
    }

    @Test
    fun pickersRefuseMissingOrWrongChoices() {
        val dash = dashboard()
        val detail = tile(dash, "Student Detail", ActivityStudentDetail::class.java)
        waitFor("the class list") { detail.findViewById<Spinner>(R.id.class_spinner).adapter != null }
        detail.findViewById<View>(R.id.see_data).performClick()
        // See Data with no class picked must show this toast and start nothing.
        assertEquals("Please select class", toast())
        assertNull(shadowOf(detail).nextStartedActivity)

        val fees = tile(dash, "Fee Collection", ActivityFeeCollection::class.java)
        val seeData = fees.findViewById<View>(R.id.see_data)
        // Checks run in order: from date missing, then to date missing, then to date before from
        // date.
        seeData.performClick()
        assertEquals("Please select from date", toast())
        pickDate(fees, R.id.from_date, 2024, 5, 10)
        seeData.performClick()
        assertEquals("Please select to date", toast())
        // A to date one day before the from date must be rejected as "wrong date".
        pickDate(fees, R.id.to_date, 2024, 5, 9)
        seeData.performClick()
        assertEquals("wrong date", toast())
        // After all three rejections, no report has been loaded.
        assertNull(shadowOf(fees.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun pickersWithoutTheClassListAskForAClass() {
        val dash = dashboard()
        // With no active network the test expects the class list to stay unloaded, and each picker
        // must still answer See Data by asking for a class instead of starting a viewer.
        shadowOf(dash.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager).setActiveNetworkInfo(null)
        val dues = tile(dash, "Dues", ActivityDues::class.java)
        dues.findViewById<Spinner>(R.id.month_spinner).setSelection(3)
        for (picker in listOf(dues, tile(dash, "Student Detail", ActivityStudentDetail::class.java),
                tile(dash, "New Student", ActivityNewStudent::class.java))) {
            picker.findViewById<View>(R.id.see_data).performClick()
            assertEquals("Please select class", toast())
            assertNull(shadowOf(picker).nextStartedActivity)
        }
    }
}
