/*
 * Robolectric tests that drive the student side of the app: each test logs in as student 1001 for
 * the 2024-2025 session, taps a dashboard tile, opens the activity that tile started, and checks
 * what the screen shows against rows read back through SchoolServer. The private helpers chain in
 * that order: dashboard() supplies the logged-in activity, and tile() uses row() to lay out and
 * click the dashboard list entry. fullImage() reads the image argument of the full-image dialog
 * that a tap has added. Checks that depend on loaded data or delayed filtering sit inside waitFor
 * conditions or follow an explicit idleFor on the main looper.
 */
package com.jalrinix.vip

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.jalrinix.vip.fragment.dialog.DialogFullImage
import com.jalrinix.vip.student_module.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.jalrinix.vip.test.CompoundCal
import org.robolectric.Robolectric
import schoolserver.SchoolServer
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

class StudentScreensTest : AppTest() {

    /**
     * The getter calls getSharedPreferences on every access, so each check reads the application's
     * current "login" preferences.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE)

    /**
     * Uses the student radio button, id 1001, its password, the 2024-2025 session and the
     * dashboard class; every tile test starts from the activity this returns.
     */
    private fun dashboard() = loginTo(R.id.rb_student, "1001", "pass1001", "2024-2025", ActivityDashboard::class.java)

    /** The row at [pos] of a list, laid out as on a 480 x 800 screen. */
    private fun row(rv: RecyclerView, pos: Int): View {
        // Scrolling first brings a far position such as 16 into the range the next layout pass
        // binds.
        rv.scrollToPosition(pos)
        // Measuring and laying out by hand at exactly 480 x 800 makes the list bind view holders
        // now; an unbound row gives null from findViewHolderForAdapterPosition, and the !! below
        // throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 800)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** Taps dashboard tile [pos] and opens the screen it started. */
    private fun <T : Activity> tile(d: Activity, pos: Int, cls: Class<T>): T {
        // The shadow records the intent that the row click starts instead of launching it, and
        // nextStartedActivity hands that intent back.
        row(d.findViewById(R.id.dashboard_option), pos).performClick()
        val intent = shadowOf(d).nextStartedActivity
        // Comparing class names stops the test with a readable message if the tile order no longer
        // matches, before the wrong screen is opened.
        assertEquals(cls.name, intent.component?.className)
        return open(cls, intent)
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun fullImage(a: android.support.v4.app.FragmentActivity): String? {
        // Fragment commits from a click are pending until run, so they are executed before the
        // "img" tag is looked up; the cast throws if no DialogFullImage was added.
        a.supportFragmentManager.executePendingTransactions()
        return (a.supportFragmentManager.findFragmentByTag("img") as DialogFullImage).arguments?.getString("image")
    }

    /**
     * The profile picture opens a chooser dialog, the gallery choice fires ACTION_PICK for a
     * result, and the test answers with a content URI whose cursor resolves to a temp PNG. The
     * screen then uploads that file, and the test checks the stored name, the saved preference and
     * that the media URL answers 200.
     */
    @Test
    fun profileShowsTheLoginAndUploadsAPickedPhoto() {
        val p = tile(dashboard(), 0, ActivityProfile::class.java)
        assertEquals("1", p.text(R.id.roll_no)) // the seeded roll number (fincome)
        assertEquals("I-A", p.text(R.id.class_sec))
        // Camera and storage permissions are granted before the tap, so a permission check in the
        // screen passes.
        shadowOf(p.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        p.findViewById<View>(R.id.user_dp).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.gallery).performClick()
        val pick = shadowOf(p).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val file = File.createTempFile("picked", ".png").apply { writeBytes(SchoolServer.png("#FF7043", 8, 8)); deleteOnExit() }
        val uri = Uri.parse("content://picker.example/images/7")
        // The fake cursor answers every column lookup with index 0 and every string with the temp
        // file's path, so whichever path column the screen reads, it gets a real, readable file.
        shadowOf(p.contentResolver).setCursor(uri, object : BaseCursor() {
            override fun moveToFirst() = true
            override fun getColumnIndex(columnName: String?) = 0
            override fun getString(columnIndex: Int) = file.path
            override fun close() {}
        })
        shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        // The success toast marks the end of the upload; the database and preference checks below
        // depend on it.
        waitFor { toast() == "Profile photo updated successfully" }
        val photo = SchoolServer.one("SELECT photo FROM students WHERE idno = '1001'")!!
        // Only the "1001_" prefix is fixed; the rest of the stored name is not checked.
        assertTrue(photo.startsWith("1001_"))
        assertEquals(photo, prefs.getString("photo", null))
        // A 200 from the media URL shows the file itself reached the server, not just the database
        // row.
        assertEquals(200, (URL("http://portal.example/media/photo/$photo").openConnection() as HttpURLConnection).responseCode)
    }

    /**
     * Present and absent counts are compared with counts from the attendance table for the shown
     * month of 2025, while holidays are compared with fixed numbers.
     */
    @Test
    fun attendanceCountsFollowTheShownMonth() {
        val a = tile(dashboard(), 1, ActivityAttendance::class.java)
        val prev = a.findViewById<View>(R.id.prev_im)
        val next = a.findViewById<View>(R.id.next_im)
        // Back then forward leaves the month in place but makes the screen show its counts again;
        // this repeats until they replace NA.
        waitFor { prev.performClick(); next.performClick(); a.text(R.id.tv_present) != "NA" } // the marks arrived
        assertEquals("Mar 2025", a.text(R.id.current_header)) // the session's last month
        // The counts come back as text, so they compare directly with the TextView strings.
        fun count(att: String, month: Int) = SchoolServer.one("SELECT COUNT(*) FROM attendance WHERE idno = '1001'" +
                " AND att = ? AND EXTRACT(MONTH FROM adate) = ? AND EXTRACT(YEAR FROM adate) = 2025", att, month)
        // five Sundays and Holi
        assertEquals(listOf(count("P", 3), count("A", 3), "6"), listOf(a.text(R.id.tv_present), a.text(R.id.tv_absent), a.text(R.id.tv_holiday)))
        // One step back, to February 2025, where the holiday count is 4.
        prev.performClick()
        assertEquals(listOf(count("P", 2), count("A", 2), "4"), listOf(a.text(R.id.tv_present), a.text(R.id.tv_absent), a.text(R.id.tv_holiday)))
    }

    /**
     * Picking a day in the date strip fills the homework list, and a day with nothing shows the
     * no-work view instead.
     */
    @Test
    fun homeworkOfThePickedDayAndItsPicture() {
        val h = tile(dashboard(), 2, ActivityHomework::class.java)
        // The strip is the first child of the timeline view, so it is found by child index rather
        // than by id.
        val strip = h.findViewById<ViewGroup>(R.id.timeline).getChildAt(0) as RecyclerView
        val list = h.findViewById<RecyclerView>(R.id.rec_homework)
        // The tap is repeated inside waitFor, so a tap made before the data has loaded does not
        // end the test.
        waitFor { row(strip, 0).performClick(); list.adapter!!.itemCount > 0 } // 1 April 2024
        // Ordering by id is what lines up hw[0] with the list's first row.
        val hw = SchoolServer.rows("SELECT subject, file FROM homework WHERE class = 'I' AND section = 'A' AND hdate = DATE '2024-04-01' ORDER BY id")
        assertEquals(hw.size, list.adapter!!.itemCount)
        val first = row(list, 0)
        assertEquals("Subject: ${hw[0]["subject"]}", first.findViewById<TextView>(R.id.subject).text.toString())
        first.findViewById<View>(R.id.img_icon).performClick()
        // The expected full-image URL is the school host joined to the stored relative file path.
        assertEquals("http://school.example/${hw[0]["file"]}", fullImage(h))
        row(strip, 6).performClick() // Sunday 7 April
        // Both visibilities are checked because the empty view replaces the list rather than the
        // list just being emptied.
        assertEquals(View.VISIBLE, h.findViewById<View>(R.id.no_work).visibility)
        assertEquals(View.GONE, list.visibility)
    }

    /**
     * A notice inserted after loading appears only after the refresh listener runs. The search box
     * filters after a delay, and the row buttons open the full text and the attached picture.
     */
    @Test
    fun circularsRefreshSearchAndOpen() {
        val c = tile(dashboard(), 3, ActivityCircular::class.java)
        val list = c.findViewById<RecyclerView>(R.id.rec_circular)
        waitFor { list.adapter!!.itemCount == 5 } // six student circulars, one of them for IV and V only
        SchoolServer.update("INSERT INTO notices (notice_type, notice_head, notice_detail, file, ndate, session, school_id) " +
                "VALUES (2, 'Sports meet', 'The sports meet is on Friday.', '', DATE '2025-02-01', '2024-2025', 1)")
        // SwipeRefreshLayout keeps its listener in the private mListener field, so it is read by
        // reflection and onRefresh is called directly.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (refresh.get(c.findViewById<View>(R.id.pull_refresh)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor { list.adapter!!.itemCount == 6 }
        assertEquals("Sports meet", row(list, 0).findViewById<TextView>(R.id.circular_title).text.toString())
        // The upper-case query still finds the circular whose text begins "School reopens", so the
        // filter ignores case.
        c.findViewById<EditText>(R.id.search_box).setText("REOPENS")
        // The filter applies after a delay, so the main looper is advanced 600 ms before counting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(1, list.adapter!!.itemCount)
        row(list, 0).findViewById<View>(R.id.read_more).performClick()
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.content).text.startsWith("School reopens on 2 April"))
        row(list, 0).findViewById<View>(R.id.img_icon).performClick()
        assertEquals("http://school.example/media/circular/c1.png", fullImage(c))
    }

    /**
     * Choosing an exam loads a result page into the WebView, and that page must contain a row from
     * the marks table. The calendar on the same screen is then walked back to March 2019 to check
     * day colours and view-holder reuse.
     */
    @Test
    fun resultPageOfThePickedExamAndCalendarColours() {
        val r = tile(dashboard(), 6, ActivityResult::class.java)
        val spinner = r.findViewById<Spinner>(R.id.spinner_exam)
        // Calling the listener directly with position 2 applies the choice at once, with no
        // spinner layout or callback needed.
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, 2, 2) // Term 2
        val url = shadowOf(r.findViewById<WebView>(R.id.webview)).lastLoadedUrl
        assertTrue(url, url.startsWith("http://portal.school.example/api_new/student/result_term2.php?idno=1001&"))
        val mark = SchoolServer.row("SELECT subject, obtain FROM marks WHERE idno = '1001' AND term = 'Term 2' ORDER BY id")!!
        // Fetching the same URL checks that the served HTML holds the first Term 2 mark as a table
        // row.
        assertTrue(URL(url).readText().contains("<td>${mark["subject"]}</td><td>${mark["obtain"]}</td>"))

        var taps = 0
        // Each click goes back one month; the 200-click cap ends the loop if the header never
        // reads Mar 2019.
        while (r.text(R.id.current_header) != "Mar 2019" && taps++ < 200) r.findViewById<View>(R.id.prev_im).performClick()
        val grid = r.findViewById<RecyclerView>(R.id.calendar_grid)
        val cal = grid.adapter!!
        // Positions below 7 are skipped, and each remaining cell is bound into a fresh holder of
        // view type 1. Dropping cells whose disable overlay shows leaves the month's days in
        // order, so days[n - 1] is day n.
        val days = (7 until cal.itemCount).map { p -> cal.createViewHolder(grid, 1).also { cal.bindViewHolder(it, p) }.itemView }
            .filter { it.findViewById<View>(R.id.disable_view).visibility != View.VISIBLE }
        // Reads the solid fill colour of the day label's GradientDrawable background.
        fun fill(day: Int) = (days[day - 1].findViewById<TextView>(R.id.date_text).background as GradientDrawable).color!!.defaultColor
        assertEquals(listOf(Color.MAGENTA, Color.RED, Color.GREEN, Color.RED), listOf(1, 5, 11, 21).map { fill(it) })
        // one cell shows 1 March (an event, position 12), then 2 March: it takes the plain day's colours
        val reused = cal.createViewHolder(grid, 1).also { cal.bindViewHolder(it, 12); cal.bindViewHolder(it, 13) }.itemView.findViewById<TextView>(R.id.date_text)
        // Rebinding must reset both the fill and the text colour; a colour left over from position
        // 12 fails these checks.
        assertEquals(fill(2), (reused.background as GradientDrawable).color!!.defaultColor)
        assertEquals(days[1].findViewById<TextView>(R.id.date_text).currentTextColor, reused.currentTextColor)
    }

    /**
     * Moving forward once must show the next month's "MMM yyyy" header, and with isBackDateEnable
     * set, today's cell must not be disabled.
     */
    @Test
    fun calendarMadeInCodeTurnsMonthsAndBackDatesLeaveTodayOpen() {
        val r = open(ActivityResult::class.java)
        val made = CompoundCal(r)
        made.gotoNextMonth()
        // The expected month comes from the device clock, so the header checked moves with the day
        // the test runs.
        val next = Calendar.getInstance().apply { add(Calendar.MONTH, 1) }
        assertEquals(SimpleDateFormat("MMM yyyy", Locale.ENGLISH).format(next.time), made.findViewById<TextView>(R.id.current_header).text.toString())

        val noBackDates = CompoundCal(r, Robolectric.buildAttributeSet().addAttribute(R.attr.isBackDateEnable, "true").build())
        val grid = noBackDates.findViewById<RecyclerView>(R.id.calendar_grid)
        val first = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1) }
        // Today's adapter position is 7 leading positions, plus the weekday number of the 1st
        // minus 1 (Calendar.SUNDAY is 1), plus today's day minus 1; a month starting on Wednesday
        // (4), on the 10th, gives 7 + 3 + 9 = 19.
        val today = 7 + first[Calendar.DAY_OF_WEEK] - 1 + Calendar.getInstance()[Calendar.DAY_OF_MONTH] - 1
        val cell = grid.adapter!!.createViewHolder(grid, 1).also { grid.adapter!!.bindViewHolder(it, today) }.itemView
        // GONE on the disable overlay means today stays selectable.
        assertEquals(View.GONE, cell.findViewById<View>(R.id.disable_view).visibility)
    }

    /**
     * The syllabus and time table tiles each list two images, and tapping the second starts the
     * image viewer with that image's URL in the "img" extra.
     */
    @Test
    fun syllabusAndTimeTableOpenTheirImages() {
        val d = dashboard()
        // One dashboard serves both tiles; the table name picks both the list id and the media
        // folder in the expected URL.
        for ((pos, screen, table) in listOf(Triple(7, ActivitySyllabus::class.java, "syllabus"), Triple(8, ActivityTimeTable::class.java, "timetable"))) {
            val s = tile(d, pos, screen)
            val list = s.findViewById<RecyclerView>(if (table == "syllabus") R.id.rec_img_syllabus else R.id.rec_img)
            waitFor { list.adapter != null }
            assertEquals(2, list.adapter!!.itemCount)
            row(list, 1).performClick()
            val view = shadowOf(s).nextStartedActivity
            assertEquals(ActivityViewTimeTable::class.java.name, view.component?.className)
            assertEquals("http://school-portal.example/media/$table/I-A-2.png", view.getStringExtra("img"))
        }
    }

    /**
     * Three remarks are listed, the 17 January 2025 one first, with its date printed as
     * dd-MM-yyyy.
     */
    @Test
    fun performanceListsTheTeachersRemarks() {
        val p = tile(dashboard(), 9, ActivityPerformance::class.java)
        val list = p.findViewById<RecyclerView>(R.id.rec_performance)
        waitFor { list.adapter != null }
        val newest = SchoolServer.row("SELECT comment FROM performance WHERE idno = '1001' AND pdate = DATE '2025-01-17'")!!
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals("17-01-2025", row(list, 0).findViewById<TextView>(R.id.date).text.toString())
        assertEquals(newest["comment"], row(list, 0).findViewById<TextView>(R.id.detail).text.toString())
    }

    /**
     * Fills the three password fields and presses the button; callers then read the toast or the
     * next started intent.
     */
    private fun changePassword(a: Activity, old: String, new: String, again: String) {
        a.findViewById<EditText>(R.id.et_old_pass).setText(old)
        a.findViewById<EditText>(R.id.et_new_pass).setText(new)
        a.findViewById<EditText>(R.id.et_retype_pass).setText(again)
        a.findViewById<View>(R.id.bt_change_pass).performClick()
    }

    /**
     * A mismatched retype is refused first; a matching pair updates the database, clears the saved
     * login and returns to the login screen, where the new password works.
     */
    @Test
    fun changedPasswordIsStoredAndLogsInAgain() {
        val c = tile(dashboard(), 16, ActivityChangePassword::class.java)
        changePassword(c, "pass1001", "secret7", "secret8")
        assertEquals("New password is not same", toast())
        changePassword(c, "pass1001", "secret7", "secret7")
        assertEquals(ActivityNewLogin::class.java.name, next(c).component?.className)
        assertEquals("Password changed successfully", toast())
        assertEquals("secret7", SchoolServer.one("SELECT password FROM students WHERE idno = '1001'"))
        // A null idno shows the saved login was cleared, not only the password changed.
        assertEquals(null, prefs.getString("idno", null))
        assertEquals(ActivityDashboard::class.java.name, next(login(R.id.rb_student, "1001", "secret7", "2024-2025")).component?.className)
    }

    /**
     * The first three cases answer with a toast at once. The fourth waits, because the server
     * rejects an old password that was changed elsewhere. With no active network, both this screen
     * and the circular tile show the connect message.
     */
    @Test
    fun emptyFieldsAndNoConnectionShowTheirMessages() {
        val d = dashboard()
        val c = tile(d, 16, ActivityChangePassword::class.java)
        changePassword(c, "", "", "")
        assertEquals("Please enter old password", toast())
        // A single space in the retype field gets the retype prompt, not the mismatch message.
        changePassword(c, "pass1001", "secret7", " ")
        assertEquals("Please retype new password", toast())
        changePassword(c, "wrong", "secret7", "secret7")
        assertEquals("Old password is not correct", toast())
        SchoolServer.update("UPDATE students SET password = 'changed9' WHERE idno = '1001'") // changed elsewhere
        changePassword(c, "pass1001", "secret7", "secret7")
        waitFor { toast() == "Old password is wrong" } // the server's check
        // Clearing the active network info is what both the password screen and the circular tile
        // report as no connection.
        shadowOf(d.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        changePassword(c, "pass1001", "secret7", "secret7")
        assertEquals("Please connect to internet and try again", toast())
        // After the reset, the toast read next can only come from the circular screen.
        ShadowToast.reset()
        tile(d, 3, ActivityCircular::class.java)
        assertEquals("Please connect to internet and try again", toast())
        // The stored password is still the one set directly, so no request after the server's
        // refusal changed it.
        assertEquals("changed9", SchoolServer.one("SELECT password FROM students WHERE idno = '1001'"))
    }
}
