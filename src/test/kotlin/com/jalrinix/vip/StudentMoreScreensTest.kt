/*
 * Covers the student screens beyond fees: chat, transport, gallery, birthdays, teachers and
 * classmates, calendar, link tiles, the fee-payment checkbox rows, and screens that only an intent
 * opens. Most tests log in as student 1001, tap a dashboard tile and open the started activity
 * with that intent. They then wait for the server's answer to fill a list and read rows bound
 * directly by the list's adapter. Some screens are opened with no intent at all and checked
 * against their fixed contents.
 */
package com.jalrinix.vip

import android.app.Activity
import android.content.Intent
import android.support.design.widget.NavigationView
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CalendarView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import com.jalrinix.vip.adapter.recycler.FeePaymentAdapterSmooth
import com.jalrinix.vip.chat.DefaultMessagesActivity
import com.jalrinix.vip.student_module.*
import com.jalrinix.vip.utils.networking.VolleyHandler
import com.stfalcon.chatkit.messages.MessageInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import schoolserver.SchoolServer

/** Student screens, part 2: communicate and chat, transport, gallery, birthdays, teachers, classmates, calendar, links. */
class StudentMoreScreensTest : AppTest() {

    private fun dashboard() = loginTo(R.id.rb_student, "1001", "pass1001", "2024-2025", ActivityDashboard::class.java)

    /** A list row as the user sees it: made and bound by the list's own adapter. */
    @Suppress("UNCHECKED_CAST")
    private fun row(list: RecyclerView, position: Int): View {
        // Binds a fresh holder for the position, so rows can be read without the list having laid
        // them out.
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        return holder.itemView
    }

    /** Taps the dashboard tile with this name; returns what it started. */
    private fun tile(dash: ActivityDashboard, name: String): Intent {
        val tiles = dash.findViewById<RecyclerView>(R.id.dashboard_option)
        // Binds every tile through the adapter rather than reading laid-out children, so tiles
        // lower in the grid are found as well.
        val tile = (0 until tiles.adapter!!.itemCount).map { row(tiles, it) }
            .first { it.findViewById<TextView>(R.id.text_item).text == name }
        tile.performClick()
        return next(dash)
    }

    private fun <T : Activity> openTile(name: String, cls: Class<T>): T = open(cls, tile(dashboard(), name))

    /**
     * Gives -1 while the list has no adapter, so the waitFor conditions keep polling instead of
     * failing on null.
     */
    private fun count(a: Activity, id: Int) = a.findViewById<RecyclerView>(id).adapter?.itemCount ?: -1

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    @Test
    fun communicateListsTheClassTeachersAndOpensTheChat() {
        val screen = openTile("Communicate", ActivityCommunication::class.java)
        waitFor { count(screen, R.id.dialogsList) == 6 } // class teacher + five subject teachers of I-A
        row(screen.findViewById(R.id.dialogsList), 0).performClick()
        val chat = open(DefaultMessagesActivity::class.java, next(screen))
        val input = chat.findViewById<MessageInput>(R.id.input)
        (input.getChildAt(0) as EditText).setText("May I meet you on Monday?")
        input.getChildAt(1).performClick()
        // Sending adds the message to the chat's own list, so one message is expected.
        assertEquals(1, count(chat, R.id.messagesList))
    }

    @Test
    fun transportShowsTheStopThenDriverAndInchargeOnTheirTabs() {
        val screen = openTile("Transport", ActivityTransport::class.java)
        waitFor { text(screen.window.decorView, R.id.pick_route).isNotEmpty() }
        assertEquals("Main Market (07:10)", text(screen.window.decorView, R.id.pick_route))
        screen.findViewById<View>(R.id.im_driver).performClick()
        // The driver tab hides the bus-stop section and shows the driver and conductor details.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.bus_stop_lay).visibility)
        assertEquals("Mahesh Kumar", text(screen.window.decorView, R.id.driver_name))
        assertEquals("9810001002", text(screen.window.decorView, R.id.conduct_mob))
        screen.findViewById<View>(R.id.im_incharge).performClick()
        assertEquals("Sunil Verma", text(screen.window.decorView, R.id.incharge_name))
    }

    @Test
    fun galleryFiltersByEventAndShowsAnImageFullSize() {
        val screen = openTile("Image Gallery", ActivityImageGallery::class.java)
        waitFor { count(screen, R.id.rec_gallery) == 9 }
        val events = screen.findViewById<Spinner>(R.id.spn_event)
        assertEquals(4, events.adapter.count) // "All Images" + three events
        // Position 2 is the Sports Day event; its images replace the full set of nine.
        events.setSelection(2)
        waitFor("the Sports Day images") { count(screen, R.id.rec_gallery) == 3 }
        row(screen.findViewById(R.id.rec_gallery), 0).performClick()
        waitFor("the full image") { screen.supportFragmentManager.findFragmentByTag("img") != null }
        val full = screen.supportFragmentManager.findFragmentByTag("img")!!
        assertEquals("http://vip.app-host.example/media/gallery/sports_day_1.png", full.arguments!!.getString("image"))
        waitFor("the picture") { full.view!!.findViewById<ImageView>(R.id.img_full).drawable != null }
    }

    @Test
    fun galleryShowsTheImagesWhenTheImageListAnswersAfterTheEventList() {
        val screen = openTile("Image Gallery", ActivityImageGallery::class.java)
        waitFor { count(screen, R.id.rec_gallery) == 9 }
        // Adds a tenth image, which the grid must show after the two requests below.
        SchoolServer.update("INSERT INTO gallery_images (head_id, image_name, session) VALUES (1, 'annual_day_4.png', '2024-2025')")
        val events = screen.findViewById<Spinner>(R.id.spn_event).adapter
        // Asks for the event list again; the grid must still be filled when the image list answers
        // after it.
        VolleyHandler.addRequestWithoutPostParam(screen, "http://school-api.example/api_new/admin/app-image_head.php", 100, 2)
        // The adapter is replaced when the event list arrives, so a new instance means that answer
        // has been handled.
        waitFor("the event list") { screen.findViewById<Spinner>(R.id.spn_event).adapter !== events }
        VolleyHandler.addRequestWithoutPostParam(screen, "http://school-api.example/api_new/admin/app-image-view.php", 300, 2)
        // Passes only if the image list's later answer reaches the grid: nine images plus the new
        // one.
        waitFor("the new image in the grid") { count(screen, R.id.rec_gallery) == 10 }
    }

    @Test
    fun birthdaysComeByClassInBirthdayOrder() {
        val screen = openTile("Birthday", ActivityBirthday::class.java)
        waitFor { count(screen, R.id.rec_birthday) == 19 } // the session's students but the cancelled one
        val first = row(screen.findViewById(R.id.rec_birthday), 0)
        // Rows are grouped by class under a header; the first group is class I.
        assertEquals("I", text(first, R.id.header))
        assertEquals("Vivaan Gupta", text(first, R.id.tv_student_name))
        val bday = text(first, R.id.tv_bday) // "MMMM dd" in the root locale: the JVM here writes "Jan 25"
        // The pattern accepts both the short and the full month name.
        assertTrue(bday, bday.matches(Regex("Jan\\w* 25")))
    }

    @Test
    fun myTeacherAndMyClassmateListTheClassAndSection() {
        val dash = dashboard()
        val teachers = open(ActivityMyTeacher::class.java, tile(dash, "My Teacher"))
        // Six rows: the class teacher first, then the subject teachers.
        waitFor { count(teachers, R.id.rec_sub_teacher) == 6 }
        val classTeacher = row(teachers.findViewById(R.id.rec_sub_teacher), 0)
        assertEquals("Meena Kumari", text(classTeacher, R.id.cls_teacher_name))
        assertEquals("English", text(classTeacher, R.id.tv_cls_teacher_subject))
        val mates = open(ActivityMyClassmate::class.java, tile(dash, "My Classmate"))
        waitFor { count(mates, R.id.rec_classmate) == 2 }
        assertEquals("Diya Patel", text(row(mates.findViewById(R.id.rec_classmate), 1), R.id.tv_student_name))
    }

    @Test
    fun calendarSpansTheSessionMonths() {
        val screen = openTile("Calendar", ActivityCalendar::class.java)
        val header = { text(screen.findViewById<FrameLayout>(R.id.x), R.id.current_header) }
        // The header shows the session's last month, and next cannot move past it.
        assertEquals("Mar 2025", header()) // today is after the session: its last month
        screen.findViewById<View>(R.id.next_im).performClick()
        assertEquals("Mar 2025", header())
        // Eleven steps back from Mar 2025 reach Apr 2024, the session's first month; the twelfth
        // click must leave it there.
        repeat(12) { screen.findViewById<View>(R.id.prev_im).performClick() }
        assertEquals("Apr 2024", header())
    }

    @Test
    fun websiteFacebookAndLocationTilesOpenTheirLinks() {
        val dash = dashboard()
        assertEquals("http://www.company.example/", tile(dash, "School Website").dataString)
        assertEquals("https://www.facebook.com/greenvalleyschool", tile(dash, "Facebook").dataString)
        // The location tile fires an ACTION_VIEW intent with a geo URI.
        val map = tile(dash, "Location")
        assertEquals(Intent.ACTION_VIEW, map.action)
        assertEquals("geo:12.345678,98.765432", map.dataString)
    }

    @Test
    fun paymentDrawerItemOpensTheCheckboxRows() {
        val dash = dashboard()
        dash.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.payment, 0)
        val screen = open(ActivityFeePayment::class.java, next(dash))
        val rows = screen.findViewById<RecyclerView>(R.id.rec_fees)
        waitFor("the rows") { rows.childCount > 1 }
        val box = { i: Int -> rows.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<CheckBox>(R.id.checkbox) }
        // Each row stays disabled until the row before it is checked.
        assertFalse(box(1).isEnabled)
        box(0).performClick()
        waitFor("the second row enabled") { box(1).isEnabled }
        screen.findViewById<View>(R.id.tv_tc).performClick()
        assertEquals("This feature is under development", toast())
    }

    /** The smooth month list (a first row above the months): unchecking the first month clears every later row. */
    @Test
    fun uncheckingTheFirstMonthClearsTheLaterRowsOfTheSmoothList() {
        val dash = dashboard()
        dash.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.payment, 0)
        val rows = open(ActivityFeePayment::class.java, next(dash)).findViewById<RecyclerView>(R.id.rec_fees)
        // Swaps in the smooth adapter on the same list, so the rows come from it rather than from
        // the screen's own adapter.
        rows.adapter = FeePaymentAdapterSmooth()
        // Month m sits at adapter position m + 1, because a first row comes before the months.
        val box = { month: Int -> rows.findViewHolderForAdapterPosition(month + 1)?.itemView?.findViewById<CheckBox>(R.id.checkbox) }
        waitFor("the rows") { box(3) != null }
        // Checking months 0, 1 and 2 in turn enables each next month.
        for (month in 0..2) {
            box(month)!!.performClick()
            waitFor("month ${month + 1} enabled") { box(month + 1)!!.isEnabled }
        }
        box(0)!!.performClick()
        // Unchecking month 0 must both disable and uncheck months 1 to 3.
        waitFor("months 1 to 3 cleared") { (1..3).all { !box(it)!!.isEnabled && !box(it)!!.isChecked } }
    }

    @Test
    fun screensOnlyTheManifestStartsOpenByIntent() {
        dashboard() // the stored login the attender screen reads
        assertEquals("Achievement", text(open(ActivityAchievement::class.java).window.decorView, R.id.app_title))
        assertEquals("Fee Challan", text(open(ActivityFeeChallan::class.java).window.decorView, R.id.app_title))
        assertEquals("Sales Item", text(open(ActivitySalesItem::class.java).window.decorView, R.id.app_title))
        val attender = open(ActivityAttender::class.java).window.decorView
        assertEquals("Name : Rajesh Sharma", text(attender, R.id.father_name))
        assertEquals("Mobile : 9876500001", text(attender, R.id.m_mob))
        val sub = open(ActivitySubImageGallery::class.java)
        // The sub-gallery screen shows its fixed rows without waiting for the server.
        assertEquals("Sub Event- 1", text(row(sub.findViewById(R.id.rec_sub_gallery), 0), R.id.tx))
        val syllabus = open(ActivityViewSyllabus::class.java,
            Intent().putExtra("img", "http://school-portal.example/media/syllabus/I-A-1.png"))
        // The image loads from the URL in the "img" extra, so the test waits for a drawable to
        // appear.
        waitFor("the syllabus image") { syllabus.findViewById<ImageView>(R.id.img_time_table).drawable != null }
    }

    @Test
    fun libraryRowsAndItsSearchMenu() {
        val library = open(ActivityLibrary::class.java)
        assertEquals(3, count(library, R.id.rec_library))
        library.onOptionsItemSelected(RoboMenuItem(R.id.search))
        val search = open(ActivitySearchBook::class.java, next(library))
        val types = search.findViewById<Spinner>(R.id.class_spinner)
        assertEquals("Select Book Type", types.adapter.getItem(0).toString())
        assertEquals(5, types.adapter.count)
        search.findViewById<View>(R.id.proceed_button).performClick()
        assertEquals("This feature is under development", toast())
    }

    @Test
    fun applyLeaveHasItsTwoTabsDatePickersAndButtonMessage() {
        val screen = open(ActivityApplyLeave::class.java)
        val pager = screen.findViewById<ViewPager>(R.id.pager)
        assertEquals("MY LEAVES", pager.adapter!!.getPageTitle(0))
        // Fragment 0 is the MY LEAVES tab, whose view is the RecyclerView itself.
        assertEquals(6, (screen.supportFragmentManager.fragments[0].view as RecyclerView).adapter!!.itemCount)
        pager.currentItem = 1
        waitFor("the apply tab") { screen.findViewById<View>(R.id.from_date) != null }
        screen.findViewById<View>(R.id.from_date).performClick()
        val picker = ShadowDialog.getLatestDialog().findViewById<CalendarView>(R.id.calendar_view_dialog)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // the user picks 15 January 2025 (the device's calendar view hands the pick to the listener)
        val delegate = ReflectionHelpers.getField<Any>(picker, "mDelegate")
        // Reads the listener out of CalendarView's internal delegate by reflection, so that the
        // pick goes through the screen's own handler.
        ReflectionHelpers.getField<CalendarView.OnDateChangeListener>(delegate, "mOnDateChangeListener")
            .onSelectedDayChange(picker, 2025, 0, 15)
        // The month argument is zero-based, so 0 is January and the field shows 15-01-2025.
        assertEquals("15-01-2025", text(screen.window.decorView, R.id.from_date))
        // Picking a date also closes the picker dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        screen.findViewById<View>(R.id.apply_leave).performClick()
        assertEquals("This feature is under development", toast())
    }
}
