/*
 * Serves as the admin's home screen. It reads the saved admin login preferences to show the name
 * and photo in the toolbar and the drawer header. The drawer menu opens logout, settings,
 * change-password and about. A RecyclerView shows the dashboard options as a grid or a list,
 * switched from the toolbar menu. The preferences `sp` are loaded in onCreate before onStart reads
 * them and are cleared on logout, while `isListShown` links the layout toggle to
 * onPrepareOptionsMenu.
 */
package com.jalrinix.vip.admin_module

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.NavigationView
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.mikhaellopez.circularimageview.CircularImageView
import com.jalrinix.vip.ActivityNewLogin
import com.jalrinix.vip.R
import com.jalrinix.vip.admin_module.adapter.recycler.DashboardOptionAdapterAdmin
import com.jalrinix.vip.admin_module.fragment.dialog_fragment.DialogSettingAdmin
import com.jalrinix.vip.utils.createAboutDialog
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.showComingSoon
import com.jalrinix.vip.utils.showInternetUnavailable
import com.jalrinix.vip.utils.showShortToast
import kotlinx.android.synthetic.main.activity_dashboard_admin.*

class ActivityDashboardAdmin : AppCompatActivity() {

    // Records which layout is on screen and decides which toggle item onPrepareOptionsMenu shows.
    // It starts false to match the showAsGrid call in onCreate.
    private var isListShown = false
    // Stays true for 2 seconds after a first back press, and a second press within that window
    // exits.
    private var backPressExit = false

    // Assigned in onCreate, so onStart, which runs later in the lifecycle, can read it.
    private var sp : SharedPreferences?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard_admin)

        //setting up toolbar
        setSupportActionBar(dashboard_toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // Holds the admin's "name" and "photo" keys, and a missing key reads as an empty string.
        sp = getSharedPreferences("admin_login", Context.MODE_PRIVATE)

        //user name set
        user_name.text = sp?.getString("name", "")
        // Header view 0 is the drawer's first header, and the name is shown there as well as in
        // the toolbar.
        navigation_view.getHeaderView(0).findViewById<TextView>(R.id.user_name_dash_header).text = sp?.getString("name", "")
        app_title.text = resources.getString(R.string.app_name)

        //setting up toggle button
        val toggle = ActionBarDrawerToggle(this, drawer_layout_dashboard, dashboard_toolbar,
                R.string.app_name, R.string.app_name)
        drawer_layout_dashboard.addDrawerListener(toggle)
        // Matches the toggle icon to the drawer's current open or closed state.
        toggle.syncState()

        // Lazy delegates build each dialog on its first tap and reuse it for later taps from the
        // listener.
        val logoutDialog by lazy { makeLogoutDialog() }
        val aboutDialog by lazy { createAboutDialog(this) }

        // A null tint keeps the menu icons in their own colours.
        navigation_view.itemIconTintList = null
        navigation_view.setNavigationItemSelectedListener(object : NavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.logout_admin -> {
                        drawer_layout_dashboard.closeDrawer(Gravity.START)
                        logoutDialog.show()
                        return true
                    }
                    R.id.setting_admin -> {
                        // Settings opens only with a connection. Without one, a message is shown
                        // and the listener returns false, so the drawer stays open.
                        if(hasInternet(this@ActivityDashboardAdmin)) {
                            drawer_layout_dashboard.closeDrawer(Gravity.START)
                            val settingDialog = DialogSettingAdmin()
                            settingDialog.show(supportFragmentManager, "setting")
                            return true
                        }else{
                            showInternetUnavailable(this@ActivityDashboardAdmin)
                            return false
                        }
                    }
                    R.id.change_password_admin ->{
                        drawer_layout_dashboard.closeDrawer(Gravity.START)
                        startActivity(Intent(this@ActivityDashboardAdmin,ActivityChangePasswordAdmin::class.java))
                        return true
                    }
                    R.id.about_admin ->{
                        drawer_layout_dashboard.closeDrawer(Gravity.START)
                        aboutDialog.show()
                        return true
                    }
                }
                // Items not matched above are reported as not handled.
                return false
            }
        })


        // Tells the RecyclerView that changes to its items do not change its own size.
        dashboard_option.setHasFixedSize(true)
        showAsGrid()
    }

    override fun onStart() {
        super.onStart()

        // Built in onStart, so the photo reloads whenever the screen comes back to the foreground.
        // An empty "photo" value makes the URL end at the folder, and that load fails.
        val url = "http://vip.school.example/media/photo/${sp?.getString("photo","")}"

        Glide.with(this)
                .load(url)
                .error(R.drawable.admin_logo)
                .into(user_dp)

        // Unlike the other two loads, this one sets no error drawable, so a failed load leaves
        // this view without the admin logo.
        Glide.with(this)
                .load(url)
                .into(navigation_view.getHeaderView(0).findViewById<ImageView>(R.id.im_timeline))

        Glide.with(this)
                .load(url)
                .error(R.drawable.admin_logo)
                .into(navigation_view.getHeaderView(0).findViewById<CircularImageView>(R.id.user_dpx))


    }


    // The positive button clears all three login stores (student, teacher and admin), so no saved
    // role survives. It then opens the login screen and finishes this one, so Back cannot return
    // here.
    private fun makeLogoutDialog(): AlertDialog {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Logout")
        builder.setMessage("Are you sure you want to logout?")
        builder.setNegativeButton("Not now") { dialog, _ -> dialog.dismiss() }
        builder.setPositiveButton("Ok") { dialog, _ ->
            //clear shared prefs saved during login
            val studentPref = getSharedPreferences("login", Context.MODE_PRIVATE)
            val teacherPref = getSharedPreferences("teacher_login", Context.MODE_PRIVATE)
            // apply() writes to disk in the background and does not block the click.
            studentPref.edit().clear().apply()
            teacherPref.edit().clear().apply()
            this.sp?.edit()?.clear()?.apply()
            dialog.dismiss()

            startActivity(Intent(this@ActivityDashboardAdmin,ActivityNewLogin::class.java))
            finish()
        }
        return builder.create()
    }

    // Uses three columns and passes 1 to the adapter, where showAsList passes 2. Each call makes a
    // new adapter and listener, replacing the old ones.
    private fun showAsGrid() {
        dashboard_option.layoutManager = GridLayoutManager(this, 3)
        val adapter = DashboardOptionAdapterAdmin(1)
        adapter.setOnItemTapListener(object : DashboardOptionAdapterAdmin.OnItemTapListener {
            override fun onTap(target: Class<*>) {

                // The adapter supplies the activity class to open for the tapped option.
                this@ActivityDashboardAdmin.startActivity(Intent(this@ActivityDashboardAdmin, target))

            }

            override fun onTapCustomOption(flag: Int) {
            }
        })
        dashboard_option.adapter = adapter
    }

    private fun showAsList() {
        dashboard_option.layoutManager = LinearLayoutManager(this)
        val adapter = DashboardOptionAdapterAdmin(2)
        adapter.setOnItemTapListener(object : DashboardOptionAdapterAdmin.OnItemTapListener {
            override fun onTap(target: Class<*>) {
                this@ActivityDashboardAdmin.startActivity(Intent(this@ActivityDashboardAdmin, target))
            }

            override fun onTapCustomOption(flag: Int) {
            }
        })
        dashboard_option.adapter = adapter
    }

    // Flags 1 and 2 open external views, flags 3 and 4 show the coming-soon notice, and any other
    // value does nothing.
    private fun handleCustomTap(flagValue: Int) {
        when (flagValue) {

            1 -> {
                //company website
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example/")))
            }

            2->{
                //open location in maps, falling back to the browser
                val gmmIntentUri = Uri.parse("geo:12.345678,76.543210")
                // setPackage limits the intent to the Maps app. If that app is missing,
                // startActivity throws, and the catch opens the same coordinates in a browser
                // instead.
                try {
                    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                    mapIntent.setPackage("com.google.android.apps.maps")
                    startActivity(mapIntent)
                } catch (e: Exception) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?geo=12.345678,76.543210")))
                }

            }

            3-> {
                //show Coming soon
                showComingSoon(this@ActivityDashboardAdmin)
            }
            4->{
                //show Coming soon
                showComingSoon(this@ActivityDashboardAdmin)

            }
            else -> return
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.dashboard_view_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when {
            // A null item matches neither branch and returns false.
            item?.itemId == R.id.item_grid -> {
                isListShown = false
                showAsGrid()
                // Makes the system call onPrepareOptionsMenu again, so the toggle items swap
                // visibility.
                invalidateOptionsMenu()
                return true
            }
            item?.itemId == R.id.item_list -> {
                isListShown = true
                showAsList()
                invalidateOptionsMenu()
                return true
            }
            else -> return false
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Relies on the inflated menu's first two items being the layout toggles. Exactly one of
        // the two is visible, chosen by isListShown.
        if (isListShown) {
            menu?.getItem(0)?.isVisible = true
            menu?.getItem(1)?.isVisible = false
        } else {
            menu?.getItem(0)?.isVisible = false
            menu?.getItem(1)?.isVisible = true
        }
        return true
    }


    // For example, a press at 0 s shows the toast, and a press at 1.5 s exits. If the second press
    // comes at 2.5 s instead, the flag has already been reset and the cycle starts again.
    override fun onBackPressed() {
        if (backPressExit) {
            super.onBackPressed()
            return
        }
        backPressExit = true
        showShortToast(this, "Please click again to exit")
        // Handler() binds to the main thread's looper, so the reset runs on the UI thread after
        // 2000 ms.
        Handler().postDelayed(Runnable { backPressExit = false }, 2000)
    }


}
