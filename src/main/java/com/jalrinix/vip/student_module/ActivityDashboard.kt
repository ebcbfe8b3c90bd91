/*
 * Shows the student's dashboard: it fills the toolbar and drawer header from the "login"
 * preferences, wires the drawer menu to other screens and dialogs, and lists dashboard options in
 * a RecyclerView. The options can be shown as a grid or a list. The isListShown flag ties the view
 * switch in onOptionsItemSelected to the menu icons shown by onPrepareOptionsMenu. Custom option
 * taps go to handleCustomTap, which reads links from the "credential" preferences or opens a map.
 */
package com.jalrinix.vip.student_module

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.mikhaellopez.circularimageview.CircularImageView
import com.jalrinix.vip.ActivityNewLogin
import com.jalrinix.vip.R
import com.jalrinix.vip.adapter.recycler.DashboardOptionAdapter
import com.jalrinix.vip.fragment.dialog.DialogSetting
import com.jalrinix.vip.utils.createAboutDialog
import com.jalrinix.vip.utils.showComingSoon
import com.jalrinix.vip.utils.showShortToast
import kotlinx.android.synthetic.main.activity_dashboard.*

class ActivityDashboard : AppCompatActivity() {

    // Set in onCreate and read later only by handleCustomTap, which uses a safe call so a missing
    // value falls back to the toast branch.
    private var credential: SharedPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)

        setSupportActionBar(dashboard_toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // Holds the signed-in student's name and photo file name; each read defaults to an empty
        // string, so a missing entry shows a blank name and a photo path with no file part.
        val login = getSharedPreferences("login", MODE_PRIVATE)
        credential = getSharedPreferences("credential", MODE_PRIVATE)

        user_name.text = login.getString("name", "")
        // The name is written twice, once to the dashboard header and once to the drawer header,
        // which is header view 0.
        navigation_view
                .getHeaderView(0)
                .findViewById<TextView>(R.id.user_name_dash_header)
                .text = login.getString("name", "")
        app_title.text = resources.getString(R.string.app_name)

        // One photo URI feeds three image views; user_dp and user_dpx fall back to the student
        // icon when loading fails.
        val uri = "http://media.example/media/photo/" + login.getString("photo", "")
        Glide.with(this).load(uri).error(R.drawable.ic_student_60dp).into(user_dp)
        Glide.with(this).load(uri).into(navigation_view.getHeaderView(0).findViewById<ImageView>(R.id.im_timeline))
        Glide.with(this).load(uri).error(R.drawable.ic_student_60dp).into(navigation_view.getHeaderView(0).findViewById<CircularImageView>(R.id.user_dpx))

        // The same string is passed for the open and close descriptions; syncState makes the
        // toolbar icon match the drawer's current state.
        val toggle = ActionBarDrawerToggle(this, drawer_layout_dashboard, dashboard_toolbar, R.string.app_name, R.string.app_name)
        drawer_layout_dashboard.addDrawerListener(toggle)
        toggle.syncState()

        // Both dialogs are built only on their first tap and are then reused on every later tap,
        // because the listener below captures these delegates.
        val logoutDialog by lazy { makeLogoutDialog() }
        val aboutDialog by lazy { createAboutDialog(this) }

        // A null tint list keeps the menu icons in their own colours.
        navigation_view.itemIconTintList = null
        navigation_view.setNavigationItemSelectedListener {
            // Each handled item closes the drawer first and returns true; any other id returns
            // false, so it is not marked as handled.
            return@setNavigationItemSelectedListener when (it.itemId) {
                R.id.change_password -> {
                    drawer_layout_dashboard.closeDrawer(Gravity.START)
                    startActivity(Intent(this, ActivityChangePassword::class.java))
                    true
                }

                R.id.logout -> {
                    drawer_layout_dashboard.closeDrawer(Gravity.START)
                    logoutDialog.show()
                    true
                }

                R.id.about -> {
                    drawer_layout_dashboard.closeDrawer(Gravity.START)
                    aboutDialog.show()
                    true
                }
                R.id.payment -> {
                    drawer_layout_dashboard.closeDrawer(Gravity.START)
                    startActivity(Intent(this, ActivityFeePayment::class.java))
                    true
                }
                R.id.setting -> {
                    drawer_layout_dashboard.closeDrawer(Gravity.START)
                    DialogSetting().show(supportFragmentManager, "setting")
                    true
                }

                else -> false
            }
        }

        // The item count does not change the RecyclerView's size, so layout work can be skipped
        // when the adapter's contents change.
        dashboard_option.setHasFixedSize(true)
        // The grid is the starting layout, which matches isListShown starting false.
        showAsGrid()
    }

    override fun onStart() {
        super.onStart()
        // withLayer and withEndAction need API 16, so older devices skip the animation and show
        // the layout as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // A flip in two halves of 400 ms each: turn edge-on to 90 degrees, jump to -90, then
            // turn back to 0. It runs on every onStart, including on return from a screen opened
            // here.
            lay.animate().withLayer()
                    .rotationY(90f)
                    .setDuration(400)
                    .withEndAction {
                        lay.rotationY = -90f
                        lay.animate().withLayer().rotationY(0f).setDuration(400).start()
                    }
                    .start()
        }
    }

    // "Ok" clears only the "login" preferences; "credential" is kept. The activity finishes after
    // starting the login screen, so Back does not come back to the dashboard.
    private fun makeLogoutDialog(): AlertDialog {
        return AlertDialog.Builder(this)
                .setTitle("Logout")
                .setMessage("Are you sure you want to logout?")
                .setNegativeButton("Not now") { di, _ ->
                    di.dismiss()

                }.setPositiveButton("Ok") { di, _ ->
                    getSharedPreferences("login", MODE_PRIVATE).edit().clear().apply()
                    di.dismiss()
                    startActivity(Intent(this, ActivityNewLogin::class.java))
                    finish()
                }
                .create()
    }

    // Starts false to match the grid set up in onCreate. It must be set before
    // invalidateOptionsMenu so that onPrepareOptionsMenu reads the new value.
    private var isListShown = false
    // Grid with three columns; a new adapter with argument 1 is built and wired on each switch.
    private fun showAsGrid() {
        dashboard_option.layoutManager = GridLayoutManager(this, 3)
        val adapter = DashboardOptionAdapter(1)
        adapter.setOnItemTapListener(listener = object : DashboardOptionAdapter.OnItemTapListener {
            override fun onTapCustomOption(flag: Int) {
                handleCustomTap(flag)
            }

            override fun onTap(target: Class<*>) {
                startActivity(Intent(this@ActivityDashboard, target))
            }

        })
        dashboard_option.adapter = adapter
    }

    // Same wiring as showAsGrid, but a single-column list with adapter argument 2.
    private fun showAsList() {
        dashboard_option.layoutManager = LinearLayoutManager(this)
        val adapter = DashboardOptionAdapter(2)
        adapter.setOnItemTapListener(listener = object : DashboardOptionAdapter.OnItemTapListener {
            override fun onTapCustomOption(flag: Int) {
                handleCustomTap(flag)
            }

            override fun onTap(target: Class<*>) {
                startActivity(Intent(this@ActivityDashboard, target))
            }

        })
        dashboard_option.adapter = adapter
    }

    // 1: school website, 2: school location, 3: facebook page, 4: not available yet
    private fun handleCustomTap(flag: Int) {
        // A flag outside 1 to 4 does nothing.
        when (flag) {

            4 -> {
                showComingSoon(this)
            }
            3 -> {
                // Opens the link only if it is stored and URLUtil accepts it as a URL; otherwise
                // it shows a toast.
                val facebook = credential?.getString("facebook_url", null)
                if (facebook != null && URLUtil.isValidUrl(facebook)) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(facebook)))
                } else {
                    showShortToast(this, "Facebook profile is not available")
                }
            }
            2 -> {
                // Pinned to the Google Maps app. If it is not installed, startActivity throws and
                // the catch opens a web maps URL for the same fixed coordinates.
                try {
                    val gmmIntentUri = Uri.parse("geo:12.345678,98.765432")
                    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                    mapIntent.setPackage("com.google.android.apps.maps")
                    startActivity(mapIntent)
                } catch (e: Exception) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?geo=12.345678,98.765432")))
                }
            }
            1 -> {
                // Same check as the facebook link: a missing or malformed value shows a toast
                // instead of starting a view intent.
                val website = credential?.getString("school_website", null)
                if (website != null && URLUtil.isValidUrl(website)) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(website)))
                } else {
                    showShortToast(this, "School website is not available")
                }
            }
        }
    }

    // Both view items are inflated here; onPrepareOptionsMenu then hides one of them.
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.dashboard_view_menu, menu)
        return true
    }

    // A tap sets the flag, rebuilds the adapter in the chosen layout, and asks for the menu to be
    // prepared again so the other icon shows.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.item_grid -> {
                isListShown = false
                showAsGrid()
                invalidateOptionsMenu()
                true
            }
            R.id.item_list -> {
                isListShown = true
                showAsList()
                invalidateOptionsMenu()
                true
            }
            else -> false
        }
    }

    // isListShown is true while the list is showing, so menu item 0 is revealed and item 1 hidden.
    // While the grid is showing it is the other way round. This relies on the item order in
    // dashboard_view_menu.
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // With a null menu, the safe call skips both branches and the method still returns true.
        if (isListShown) {
            menu?.apply {
                (this.getItem(0)).isVisible = true
                (this.getItem(1)).isVisible = false
            }
        } else {
            menu?.apply {
                (this.getItem(0)).isVisible = false
                (this.getItem(1)).isVisible = true
            }
        }
        return true
    }
}
