/*
 * Drives the admin screens end to end under Robolectric, logging in through the real login screen
 * and checking every effect against SchoolServer's store, its SMS log and the files it serves.
 * Shared helpers fake the user's side: tapping dashboard tiles, laying out list rows so their
 * views exist, answering the image dialog's gallery pick with a generated PNG, ticking classes in
 * the class dialog and firing a pull-to-refresh. Each test starts from the seeded store (reset in
 * AppTest), so the list counts asserted here are the seeded rows plus whatever the test itself
 * added. Requests answer on other threads, so each step that depends on one waits with waitFor or
 * until before reading the screen.
 */
package com.jalrinix.vip

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.support.design.widget.NavigationView
import android.support.v4.app.DialogFragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.jalrinix.vip.admin_module.*
import com.jalrinix.vip.student_module.ActivityCircular
import com.jalrinix.vip.student_module.ActivityDashboard
import com.jalrinix.vip.student_module.ActivityViewTimeTable
import org.apache.commons.net.ProtocolCommandEvent
import org.apache.commons.net.ProtocolCommandListener
import org.apache.commons.net.ftp.FTPClient
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import schoolserver.SchoolServer
import java.io.File
import java.net.URL
import java.time.Duration

class AdminScreensTest : AppTest() {

    /**
     * Grants camera and storage up front so the image dialogs go straight to the camera or the
     * gallery instead of stopping at a permission request.
     */
    @Before
    fun grant() = shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** Idles with the clock moving (layout frames, debounced searches) until [done] holds. */
    private fun until(what: String, done: () -> Boolean) =
        waitFor(what) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); done() }

    /**
     * Each call logs in again from a fresh login screen and returns the admin dashboard that the
     * login started.
     */
    private fun admin() = loginTo(R.id.rb_admin, "admin", "admin123", "2024-2025", ActivityDashboardAdmin::class.java)

    private fun prefs(name: String) = RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE)

    /** The row view at [pos] of a list, laid out. */
    private fun row(rv: RecyclerView, pos: Int): View {
        // Scrolls, then measures and lays out at a fixed exact size, so the holder for pos is
        // bound; without the layout pass findViewHolderForAdapterPosition finds nothing and the !!
        // fails.
        rv.scrollToPosition(pos)
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 800)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * Gives -1 while no adapter is set, so a wait for an expected count (even 0) cannot pass
     * before the list exists.
     */
    private fun count(rv: RecyclerView) = rv.adapter?.itemCount ?: -1

    /** Taps a dashboard tile; returns the intent it started. */
    private fun tile(dash: Activity, pos: Int): Intent {
        // Goes through the real click handler of the tile, then returns the intent it started via
        // next, which also waits if the tile has to ask the server first.
        row(dash.findViewById(R.id.dashboard_option), pos).performClick()
        return next(dash)
    }

    private fun pull(screen: Activity, id: Int) {
        val srl = screen.findViewById<SwipeRefreshLayout>(id)
        // Reads the private listener field by reflection and calls it directly, which runs the
        // screen's refresh code the way a swipe would, without any touch gesture.
        val f = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (f.get(srl) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** The device's gallery: picks a plain PNG for the pick intent the screen's image dialog started. */
    private fun pickFromGallery(screen: Activity, tap: View, color: String) {
        tap.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.gallery).performClick()
        // Keeps the started-for-result record so its intent and request code can be handed back in
        // receiveResult below.
        val started = shadowOf(screen).nextStartedActivityForResult
        // Taking it off the started list too keeps a later next(screen) from returning this pick
        // instead of the activity the test is waiting for.
        shadowOf(screen).nextStartedActivity // the same pick, from the list of started activities
        // The file is named after the colour with the # dropped, so each colour picked gets its
        // own file.
        val file = File(screen.cacheDir, "pick$color.png".replace("#", "")).apply { writeBytes(SchoolServer.png(color, 40, 40)) }
        val uri = Uri.parse("content://device.gallery/images/" + color.substring(1))
        // Any query on this URI gets one row whose string column is the PNG's path, which the
        // screen reads as the picked image's file.
        shadowOf(screen.contentResolver).setCursor(uri, object : BaseCursor() {
            override fun moveToFirst() = true
            override fun getColumnIndex(columnName: String?) = 0
            override fun getString(columnIndex: Int) = file.path
            override fun close() {}
        })
        // Delivers RESULT_OK with the content URI as data, as a gallery would after a pick.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        // Lets the clock run a little so the screen's handling of the pick is done before the
        // caller taps anything else.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5))
    }

    /** Ticks the given classes in the class dialog (DialogMultiClass) the screen opened, then closes it. */
    private fun chooseClasses(screen: AppCompatActivity, tag: String, vararg positions: Int) {
        screen.findViewById<View>(R.id.class_tv).performClick()
        var dialog: DialogFragment? = null
        // dialog is set inside the lambda and checked once the fragment has created its view,
        // since the list lives in that view.
        until("the class dialog") { dialog = screen.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?; dialog?.view != null }
        val list = dialog!!.view!!.findViewById<RecyclerView>(R.id.list_class)
        // Waits for all five classes to be listed, so the positions passed in refer to loaded
        // rows.
        until("the dialog's classes") { count(list) == 5 }
        for (p in positions) row(list, p).findViewById<CheckBox>(R.id.cb_class).performClick()
        dialog!!.view!!.findViewById<View>(R.id.back_button).performClick()
    }

    /**
     * Every mobile number the server logged a text to from the given page, sorted so tests can
     * compare whole lists.
     */
    private fun smsTo(page: String) = SchoolServer.list("SELECT mobile FROM sms_log WHERE page = ? ORDER BY mobile", page)

    @Test
    fun profilePhotoUploadIsStoredAndServedForProfileAndDashboard() {
        val dash = admin()
        val profile = open(ActivityProfileAdmin::class.java, tile(dash, 0))
        assertEquals("Principal Office", profile.findViewById<TextView>(R.id.name).text.toString())
        pickFromGallery(profile, profile.findViewById(R.id.user_dp), "#2E7D32")
        waitFor { toast() == "Photo updated successfully" }
        // The stored name must begin with 1_ and match admin row 1, so the upload was saved for
        // the logged-in admin and the app kept the new name.
        val photo = prefs("admin_login").getString("photo", "")!!
        assertTrue(photo.startsWith("1_"))
        assertEquals(photo, SchoolServer.one("SELECT photo FROM admins WHERE id = 1"))
        // the URLs the profile and the dashboard load
        assertTrue(URL("http://school-app.example/media/photo/$photo").readBytes().isNotEmpty())
        assertTrue(URL("http://vip.school.example/media/photo/$photo").readBytes().isNotEmpty())
    }

    @Test
    fun changePasswordFromTileDrawerAndAssignTeacherThenNewPasswordLogsIn() {
        val dash = admin()
        // Tile 17 and the drawer entry below are two routes to the same password screen; each only
        // needs to start it.
        assertEquals(ActivityChangePasswordAdmin::class.java.name, tile(dash, 17).component?.className)
        dash.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.change_password_admin, 0)
        assertEquals(ActivityChangePasswordAdmin::class.java.name, next(dash).component?.className)
        // open builds the class passed to it, so the password screen is built from the intent tile
        // 8 starts.
        val screen = open(ActivityChangePasswordAdmin::class.java, tile(dash, 8))
        screen.findViewById<EditText>(R.id.adm_et_old_pass).setText("admin123")
        screen.findViewById<EditText>(R.id.adm_et_new_pass).setText("n3wpass")
        screen.findViewById<EditText>(R.id.adm_et_retype_pass).setText("n3wpass")
        screen.findViewById<View>(R.id.adm_bt_change_pass).performClick()
        // A successful change sends the admin back to the login screen, and the store then holds
        // the new password.
        assertEquals(ActivityNewLogin::class.java.name, next(screen).component?.className)
        assertEquals("n3wpass", SchoolServer.one("SELECT password FROM admins WHERE login_id = 'admin'"))
        // Logging in again with the new password must reach the admin dashboard.
        assertEquals(ActivityDashboardAdmin::class.java.name, next(login(R.id.rb_admin, "admin", "n3wpass", "2024-2025")).component?.className)
    }

    @Test
    fun studentCircularListSearchAndReadMore() {
        val screen = open(ActivityStudentCircular::class.java, tile(admin(), 1))
        val rv = screen.findViewById<RecyclerView>(R.id.rec_circular)
        // Six seeded student circulars, newest first, so row 0 shows its title.
        waitFor { count(rv) == 6 }
        assertEquals("Annual Day", row(rv, 0).findViewById<TextView>(R.id.circular_title).text.toString())
        screen.findViewById<EditText>(R.id.search_box).setText("vacation")
        // The search box is debounced, so the clock has to move before the list shrinks to the
        // single match.
        until("the search") { count(rv) == 1 }
        row(rv, 0).findViewById<View>(R.id.read_more).performClick()
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.content).text.contains("summer vacation"))
    }

    @Test
    fun addStudentCircularWithImageIsStoredTextedAndListed() {
        val dash = admin()
        // the circular SMS setting comes from the Settings dialog
        dash.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.setting_admin, 0)
        // Opening Settings loads the SMS settings into the sms_setting prefs; the circular is only
        // texted once student_circular is true there.
        until("the settings") { prefs("sms_setting").getBoolean("student_circular", false) }
        val list = open(ActivityStudentCircular::class.java, tile(dash, 1))
        val rv = list.findViewById<RecyclerView>(R.id.rec_circular)
        waitFor { count(rv) == 6 }
        list.onOptionsItemSelected(RoboMenuItem(R.id.action_add_homework))
        val add = open(ActivityAddStudentCircular::class.java, next(list))
        // Rows 1 and 2 of the class dialog are the classes shown as II and III in the header.
        chooseClasses(add, "da", 1, 2)
        assertEquals("Class: II,III", add.findViewById<TextView>(R.id.class_tv).text.toString())
        add.findViewById<EditText>(R.id.con_detail).setText("Sports practice on Friday")
        pickFromGallery(add, add.findViewById(R.id.add_pic), "#1565C0")
        add.findViewById<View>(R.id.publish).performClick()
        waitFor { add.isFinishing }
        assertEquals("Data saved and message sent successfully", toast())
        // Finds the new notice by its text, then checks that its image is served, that it is
        // linked to exactly II and III, and that texts went to every student mobile in those
        // classes.
        val n = SchoolServer.row("SELECT id, file FROM notices WHERE notice_detail = 'Sports practice on Friday'")!!
        assertTrue(URL(SchoolServer.BASE + n["file"]).readBytes().isNotEmpty())
        assertEquals(listOf("II", "III"), SchoolServer.list("SELECT class FROM notice_classes WHERE notice_id = ? ORDER BY class", n["id"]))
        assertEquals(SchoolServer.list("SELECT mobile FROM students WHERE class IN ('II', 'III') ORDER BY mobile"),
            smsTo("Android/Admin/StudentCircular"))
        // The list screen stays open behind the add screen, so it only shows the new circular
        // after a refresh: seven rows, with the newest at the top.
        pull(list, R.id.pull_refresh)
        waitFor { count(rv) == 7 }
        assertEquals("Sports practice on Friday", row(rv, 0).findViewById<TextView>(R.id.circular_detail).text.toString())
        // the students of those classes see it on their Circular screen, the others don't
        for ((id, seen) in listOf("1005" to 6, "1001" to 5)) {
            val student = loginTo(R.id.rb_student, id, "pass$id", "2024-2025", ActivityDashboard::class.java)
            val circulars = open(ActivityCircular::class.java, tile(student, 3)).findViewById<RecyclerView>(R.id.rec_circular)
            waitFor { count(circulars) == seen }
        }
    }

    @Test
    fun teacherCircularOpensByIntentListsSearchesRefreshesAndAdds() {
        admin()
        val screen = open(ActivityTeacherCircular::class.java)
        val rv = screen.findViewById<RecyclerView>(R.id.rec_circular)
        waitFor { count(rv) == 3 }
        // Three seeded teacher circulars, with Result entry at the top.
        assertEquals("Result entry", row(rv, 0).findViewById<TextView>(R.id.circular_title).text.toString())
        screen.findViewById<EditText>(R.id.search_box).setText("papers")
        until("the search") { count(rv) == 1 }
        row(rv, 0).findViewById<View>(R.id.read_more).performClick()
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.content).text.contains("question papers"))
        // Clearing the search first makes the refresh below show the full list, not the filtered
        // one.
        screen.findViewById<EditText>(R.id.search_box).setText("")
        // Puts a notice straight into the store, so the screen can only show it after the refresh:
        // four rows.
        SchoolServer.update("INSERT INTO notices (notice_type, notice_head, notice_detail, file, ndate, session, school_id) " +
            "VALUES (1, 'Sports duty', 'Teachers on sports duty report at 7 am.', '', DATE '2025-02-01', '2024-2025', 1)")
        pull(screen, R.id.pull_refresh)
        waitFor { count(rv) == 4 }
        screen.onOptionsItemSelected(RoboMenuItem(R.id.action_add_homework))
        val add = open(ActivityAddTeacherCircular::class.java, next(screen))
        // The add screen's class spinner must hold seven entries.
        assertEquals(7, add.findViewById<Spinner>(R.id.spinner_class_teacher_circular).adapter.count)
    }

    /** A list screen of class images (timetable or syllabus): full size, and Add with class, section and an image. */
    private fun classImages(dash: Activity, tilePos: Int, list: Class<out Activity>, listId: Int, add: Class<out Activity>, table: String) {
        val screen = open(list, tile(dash, tilePos))
        val rv = screen.findViewById<RecyclerView>(listId)
        // Twenty seeded rows; tapping the first opens the full-size viewer with the image URL
        // built from that row's table folder.
        waitFor { count(rv) == 20 }
        row(rv, 0).performClick()
        val full = next(screen)
        assertEquals(ActivityViewTimeTable::class.java.name, full.component?.className)
        assertEquals("http://vip.school.example/media/$table/V-B-2.png", full.getStringExtra("img"))
        screen.onOptionsItemSelected(RoboMenuItem(R.id.action_add_homework))
        val adding = open(add, next(screen))
        val spinner = adding.findViewById<Spinner>(R.id.class_spinner)
        waitFor { spinner.adapter != null }
        // Spinner index 2 together with grid row 1 below must give class II and section B in the
        // new row.
        spinner.setSelection(2)
        row(adding.findViewById(R.id.grid_rec), 1).findViewById<View>(R.id.ad_tv).performClick()
        pickFromGallery(adding, adding.findViewById(R.id.add_pic), "#6A1B9A")
        adding.findViewById<View>(R.id.upload).performClick()
        waitFor { adding.isFinishing }
        // The newest row by id is the one just uploaded.
        val r = SchoolServer.row("SELECT class, section, image FROM $table ORDER BY id DESC")!!
        assertEquals(listOf("II", "B"), listOf(r["class"], r["section"]))
        // The list is opened again from the dashboard, with one more row, and the first row's
        // image URL must download real bytes.
        val again = open(list, tile(dash, tilePos))
        waitFor { count(again.findViewById(listId)) == 21 }
        row(again.findViewById(listId), 0).performClick()
        assertTrue(URL(next(again).getStringExtra("img")).readBytes().isNotEmpty())
    }

    @Test
    fun timetableAndSyllabusListShowFullSizeAndAdd() {
        val dash = admin()
        classImages(dash, 15, ActivityViewTimetable::class.java, R.id.rec_tt, ActivityAddTimetable::class.java, "timetable")
        classImages(dash, 16, ActivityViewSyllabus::class.java, R.id.rec_syl, ActivityAddSyllabus::class.java, "syllabus")
    }

    @Test
    fun galleryShowsEventsAndUploadSendsTheKeptImagesByFtp() {
        val dash = admin()
        val gallery = open(ActivityImageGalleryAdmin::class.java, tile(dash, 4))
        val grid = gallery.findViewById<RecyclerView>(R.id.rec_gallery_admin)
        // Nine seeded gallery images; picking event index 2 narrows the grid to that event's
        // three.
        until("the images") { count(grid) == 9 }
        gallery.findViewById<Spinner>(R.id.spn_event).setSelection(2)
        until("the event's images") { count(grid) == 3 }
        row(grid, 0).performClick()
        // Tapping an image opens a fragment tagged img whose image argument is the full-size URL.
        until("the full image") { gallery.supportFragmentManager.findFragmentByTag("img") != null }
        assertEquals("http://vip.app-host.example/media/gallery/sports_day_3.png",
            gallery.supportFragmentManager.findFragmentByTag("img")!!.arguments!!.getString("image"))

        gallery.onOptionsItemSelected(RoboMenuItem(R.id.action_add_homework))
        val up = open(ActivityUploadImage::class.java, next(gallery))
        val event = up.findViewById<Spinner>(R.id.spinner_event)
        // Waits for the four event entries so that selection index 1 refers to a loaded event.
        waitFor { event.adapter?.count == 4 }
        event.setSelection(1)
        val thumbs = up.findViewById<RecyclerView>(R.id.rec_image_uploader)
        // Row 0 of the thumbnail list is the tile that opens the image dialog, so each pick goes
        // through it.
        for (color in listOf("#C62828", "#EF6C00", "#F9A825")) {
            pickFromGallery(up, row(thumbs, 0), color)
            // A short pause between picks; the three names kept must all differ.
            Thread.sleep(5)
        }
        val names = up.imgList.map { it.imgName }
        assertEquals(3, names.toSet().size)
        // the newest is shown first: removing it keeps the first two
        row(thumbs, 1).findViewById<View>(R.id.delete).performClick()
        assertEquals(names.take(2), up.imgList.map { it.imgName })
        up.findViewById<View>(R.id.upload_img).performClick()
        waitFor { toast() == "Image uploaded successfully" }
        val back = next(up)
        // The new rows are the ones after the nine seeded images, and they hold only the two
        // images still kept after the delete.
        assertEquals(names.take(2), SchoolServer.list("SELECT image_name FROM gallery_images WHERE head_id = 2 AND id > 9 ORDER BY id"))
        for (m in up.imgList)
            // Byte-for-byte equality between the local file and the served copy shows the FTP
            // transfer did not alter the data.
            assertArrayEquals(File(m.path).readBytes(), URL("http://vip.app-host.example/media/gallery/${m.imgName}").readBytes())
        // The intent the upload screen started reopens the gallery, which now shows 9 + 2 images.
        val shown = open(ActivityImageGalleryAdmin::class.java, back).findViewById<RecyclerView>(R.id.rec_gallery_admin)
        until("the new images") { count(shown) == 11 }
    }

    @Test
    fun galleryUploadWithTheEventListNotLoadedAsksForAnEvent() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = cm.activeNetworkInfo
        // The saved network info is put back right after opening, so at the tap there is a
        // connection and only the event list is missing.
        shadowOf(cm).setActiveNetworkInfo(null) // no connection when the screen opens: no event list
        val up = open(ActivityUploadImage::class.java)
        shadowOf(cm).setActiveNetworkInfo(online)
        up.findViewById<View>(R.id.upload_img).performClick()
        assertEquals("Please select event", toast())
        // The refusal must come before any progress dialog is left showing.
        assertFalse(up.progress!!.isShowing)
    }

    @Test
    fun galleryUploadKeepsNoCancelledCameraShot() {
        // Gives the camera path a public storage folder so the screen can create the file for the
        // shot.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        val up = open(ActivityUploadImage::class.java)
        // Registers an app for the capture intent so the camera option finds something to start.
        shadowOf(up.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
        val thumbs = up.findViewById<RecyclerView>(R.id.rec_image_uploader)
        row(thumbs, 0).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.camera).performClick()
        // A cancelled result with no data must leave nothing in the picked list.
        shadowOf(up).receiveResult(shadowOf(up).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(0, up.imgList.size)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding: a missing file decodes to no picture
    fun galleryUploadKeepsNoPickWithoutAFilePath() {
        val up = open(ActivityUploadImage::class.java)
        val thumbs = up.findViewById<RecyclerView>(R.id.rec_image_uploader)
        row(thumbs, 0).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.gallery).performClick()
        val pick = shadowOf(up).nextStartedActivityForResult
        val uri = Uri.parse("content://device.gallery/images/9")
        shadowOf(up.contentResolver).setCursor(uri, object : BaseCursor() {
            override fun moveToFirst() = true
            override fun getColumnIndex(columnName: String?) = 0
            // The picked item's row has no file path, so there is no file to decode.
            override fun getString(columnIndex: Int): String? = null
            override fun close() {}
        })
        shadowOf(up).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        assertEquals(0, up.imgList.size)
        // Only the picking tile is left in the list.
        assertEquals(1, count(thumbs))
    }

    /** The admin's upload screen with one image picked and the event chosen, ready to upload. */
    private fun galleryUploadReady(): ActivityUploadImage {
        admin()
        val up = open(ActivityUploadImage::class.java)
        val event = up.findViewById<Spinner>(R.id.spinner_event)
        waitFor { event.adapter?.count == 4 }
        event.setSelection(1)
        pickFromGallery(up, row(up.findViewById(R.id.rec_image_uploader), 0), "#00838F")
        return up
    }

    @Test
    fun galleryUploadRefusedByTheFtpServerIsNotReportedAsDone() {
        val up = galleryUploadReady()
        // Points the upload at a folder the FTP server has no room for, so storing the file is
        // refused.
        prefs("credential").edit().putString("folder_path", "no-such-folder/").commit()
        // Clears the toast history so the wait below sees only the upload's toast and not an
        // earlier one.
        ShadowToast.reset()
        up.findViewById<View>(R.id.upload_img).performClick()
        waitFor { toast() != null }
        assertEquals("Unable to upload image please try again!", toast())
    }

    @Test
    fun galleryFtpUploadAsksForBinaryType() {
        val up = galleryUploadReady()
        val sent = mutableListOf<String>()
        val ftp = FTPClient().apply {
            addProtocolCommandListener(object : ProtocolCommandListener {
                override fun protocolCommandSent(event: ProtocolCommandEvent) { sent.add(event.message.trim()) }
                override fun protocolReplyReceived(event: ProtocolCommandEvent) {}
            })
        }
        UploadFtpRunnable(up, prefs("credential"), ftp).run()
        assertTrue(sent.toString(), sent.contains("TYPE I"))
    }

    @Test
    fun sendSmsOpensByIntentAndTextsEachStudentOfTheChosenClasses() {
        admin()
        val sms = open(ActivitySendSMS::class.java)
        // the class dialog is opened at once, while the screen's own lists are still on their way
        chooseClasses(sms, "d", 4)
        sms.findViewById<EditText>(R.id.et).setText("School stays closed tomorrow")
        sms.findViewById<View>(R.id.send).performClick()
        waitFor { sms.isFinishing }
        assertEquals("Message sent successfully", toast())
        // Class row 4 holds exactly these three student mobiles.
        assertEquals(listOf("9876500017", "9876500018", "9876500019"), smsTo("Android/Admin/SendSMS"))
    }

    @Test
    fun sendSmsFinishesWhenItsClassListFailedOnOpening() {
        admin()
        // Leaves a single student in class V, so the texts sent tell whether the send used the
        // data loaded after the failure.
        SchoolServer.update("UPDATE students SET class = 'IV' WHERE class = 'V' AND idno <> '1017'") // one student in V
        // Renaming the table makes the class list request fail when the screen opens; it is
        // renamed back before the dialog is used.
        SchoolServer.update("ALTER TABLE exam_terms RENAME TO exam_terms_off") // the class list fails
        val sms = open(ActivitySendSMS::class.java)
        // Waits for the failure toast so the rest of the test runs after that failed load.
        waitFor { toast() == "Failed to connect to the server! Please retry later" }
        SchoolServer.update("ALTER TABLE exam_terms_off RENAME TO exam_terms")
        chooseClasses(sms, "d", 4)
        sms.findViewById<EditText>(R.id.et).setText("School stays closed tomorrow")
        sms.findViewById<View>(R.id.send).performClick()
        waitFor { sms.isFinishing }
        assertEquals("Message sent successfully", toast())
        assertEquals(listOf("9876500017"), smsTo("Android/Admin/SendSMS"))
    }

    @Test
    fun addStudentCircularShowsItsProgressWhilePublishing() {
        admin()
        val add = open(ActivityAddStudentCircular::class.java)
        chooseClasses(add, "da", 1)
        add.findViewById<EditText>(R.id.con_detail).setText("Bring the library books back")
        add.findViewById<View>(R.id.publish).performClick()
        // Checked right after the tap, before any idling, so the progress dialog must already be
        // up while the request runs.
        assertTrue((ShadowDialog.getLatestDialog() as? android.app.ProgressDialog)?.isShowing == true)
        waitFor { add.isFinishing }
        // Exactly one notice with this text, so the publish saved it once.
        assertEquals("1", SchoolServer.one("SELECT COUNT(*) FROM notices WHERE notice_detail = 'Bring the library books back'"))
    }
}
