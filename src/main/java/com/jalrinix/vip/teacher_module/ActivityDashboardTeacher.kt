/*
 * Shows the teacher dashboard. It reads the saved name and photo file name from the
 * "teacher_login" preferences and shows them in the toolbar and in the drawer header. Dashboard
 * options sit in a RecyclerView that the options menu switches between a three-column grid and a
 * single list. The isListShown flag links onOptionsItemSelected and onPrepareOptionsMenu, so the
 * menu offers only the item for the other layout. Logout clears the preferences and opens the
 * login screen. Back needs two presses within two seconds unless the admin_pass flag is set.
 */
package com.jalrinix.vip.teacher_module

import android.content.SharedPreferences
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.NavigationView
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.mikhaellopez.circularimageview.CircularImageView
import com.jalrinix.vip.ActivityNewLogin
import com.jalrinix.vip.R
import com.jalrinix.vip.fragment.dialog.DialogSetting
import com.jalrinix.vip.teacher_module.adapter.recycler.DashboardOptionAdapterTeacher
import com.jalrinix.vip.utils.createAboutDialog
import com.jalrinix.vip.utils.showComingSoon
import com.jalrinix.vip.utils.showShortToast

class ActivityDashboardTeacher : AppCompatActivity() {

    /**
     * Opened in onCreate and read later in onStart, in the logout dialog and in onBackPressed, so
     * each of those depends on onCreate having run first.
     */
    private var sp: SharedPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard_teacher)

        setSupportActionBar(findViewById<Toolbar>(R.id.dashboard_toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)

        sp = getSharedPreferences("teacher_login", MODE_PRIVATE)

        // A missing name becomes an empty string, and the same value goes to both the toolbar
        // label and the drawer header label.
        val name = sp?.getString("name", "")
        findViewById<TextView>(R.id.user_name).text = name
        findViewById<NavigationView>(R.id.navigation_view).getHeaderView(0)
            .findViewById<TextView>(R.id.user_name_dash_header).text = name

        findViewById<TextView>(R.id.app_title).text = resources.getString(R.string.app_name)

        // Links the drawer to the toolbar's home button, and both accessibility strings reuse
        // app_name. syncState after addDrawerListener makes the icon match the drawer's current
        // open or closed state.
        val toggle = ActionBarDrawerToggle(
            this, findViewById<DrawerLayout>(R.id.drawer_layout_dashboard),
            findViewById<Toolbar>(R.id.dashboard_toolbar),
            R.string.app_name,
            R.string.app_name
        )
        findViewById<DrawerLayout>(R.id.drawer_layout_dashboard).addDrawerListener(toggle)
        toggle.syncState()

        // Both dialogs are built lazily, on the first tap of their drawer item, and the same
        // instance is shown again on later taps.
        val logoutDialog by lazy { makeLogoutDialog() }
        val aboutDialog by lazy { createAboutDialog(this) }



        // for removing icon color
        findViewById<NavigationView>(R.id.navigation_view).itemIconTintList = null
        // Each handled item closes the drawer, then acts and returns true so the item counts as
        // selected. Any other id returns false.
        findViewById<NavigationView>(R.id.navigation_view).setNavigationItemSelectedListener(object :NavigationView.OnNavigationItemSelectedListener{
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                when(item.itemId){
                    R.id.about_teacher->{
                        findViewById<DrawerLayout>(R.id.drawer_layout_dashboard).closeDrawer(Gravity.START)
                        aboutDialog.show()
                        return true
                    }
                    R.id.change_password_teacher->{
                        findViewById<DrawerLayout>(R.id.drawer_layout_dashboard).closeDrawer(Gravity.START)
                        startActivity(Intent(this@ActivityDashboardTeacher,
                            ActivityChangePasswordTeacher::class.java))
                        return true
                    }
                    R.id.logout_teacher->{
                        findViewById<DrawerLayout>(R.id.drawer_layout_dashboard).closeDrawer(Gravity.START)
                        logoutDialog.show()
                        return true
                    }
                    R.id.setting_teacher->{
                        findViewById<DrawerLayout>(R.id.drawer_layout_dashboard).closeDrawer(Gravity.START)
                        // A new DialogSetting is created on every tap and shown under the tag
                        // "setting".
                        val settingDialog = DialogSetting()
                        settingDialog.show(supportFragmentManager,"setting")
                        return true
                    }
                    else ->return false
                }
            }
        })

        findViewById<RecyclerView>(R.id.dashboard_option).setHasFixedSize(true)
        // Starts in grid mode, which matches isListShown defaulting to false.
        showAsGrid()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so a photo saved while this screen was hidden is picked up on
        // return. With no saved photo, the URL is just the base path.
        val photo = sp?.getString("photo", "")
        val imgUrl = "http://media.example/media/photo/" + photo

        // The two profile images fall back to teacher_logo when loading fails. The header
        // background has no fallback image.
        Glide.with(this)
            .load(imgUrl)
            .error(R.drawable.teacher_logo)
            .into(findViewById<CircularImageView>(R.id.user_dp))

        // for background image in drawer layout
        Glide.with(this)
            .load(imgUrl)
            .into(findViewById<NavigationView>(R.id.navigation_view).getHeaderView(0)
                .findViewById<ImageView>(R.id.im_timeline))

        // for user image
        Glide.with(this)
            .load(imgUrl)
            .error(R.drawable.teacher_logo)
            .into(findViewById<NavigationView>(R.id.navigation_view).getHeaderView(0)
                .findViewById<CircularImageView>(R.id.user_dpx))
    }

    /**
     * Configures a builder through apply and turns it into one AlertDialog. The lazy delegate in
     * onCreate builds it once.
     */
    private fun makeLogoutDialog() = AlertDialog.Builder(this).apply {
        setTitle("Logout")
        setMessage("Are you sure you want to logout?")
        setNegativeButton("Not now") { dialog, which -> dialog.dismiss() }
        setPositiveButton("Ok") { dialog, which ->
            sp?.edit()?.clear()?.apply()
            dialog.dismiss()
            startActivity(Intent(this@ActivityDashboardTeacher, ActivityNewLogin::class.java))
            // Finishing removes the dashboard from the back stack, so Back on the login screen
            // cannot return to it.
            finish()
        }
    }.create()




    /**
     * False means the grid is showing. onPrepareOptionsMenu reads it to decide which layout item
     * to offer.
     */
    private var isListShown: Boolean = false

    /**
     * Uses three columns and builds a new adapter with argument 1 on each call. A tap starts the
     * activity class the adapter passes to onTap.
     */
    private fun showAsGrid() {
        findViewById<RecyclerView>(R.id.dashboard_option).layoutManager = GridLayoutManager(this, 3)
        val adapter = DashboardOptionAdapterTeacher(1)
        adapter.setOnItemTapListener(object :DashboardOptionAdapterTeacher.OnItemTapListener{
            override fun onTap(target: Class<*>) {
                startActivity(Intent(this@ActivityDashboardTeacher,target))
            }

            override fun onTapCustomOption(flag: Int) {
                // nothing to do
            }

        });
        findViewById<RecyclerView>(R.id.dashboard_option).adapter = adapter
    }

    /**
     * The list-mode counterpart of showAsGrid, with a linear layout manager and adapter argument
     * 2.
     */
    private fun showAsList() {
        findViewById<RecyclerView>(R.id.dashboard_option).layoutManager = LinearLayoutManager(this)
        val adapter = DashboardOptionAdapterTeacher(2)
        adapter.setOnItemTapListener(object : DashboardOptionAdapterTeacher.OnItemTapListener{
            override fun onTap(target: Class<*>) {
                startActivity(Intent(this@ActivityDashboardTeacher,target))
            }

            override fun onTapCustomOption(flag: Int) {
            }

        })
        findViewById<RecyclerView>(R.id.dashboard_option).adapter = adapter
    }

    // handles taps on the custom dashboard options
    private fun handleCustomTap(flagValue: Int) {
        when(flagValue){
            1 -> {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example/"))
                startActivity(intent)
            }

            2 -> try {
                val uri = Uri.parse("geo:12.345678,98.765432")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.setPackage("com.google.android.apps.maps")
                startActivity(intent)
            }catch (e: Exception){
                val uri = Uri.parse("http://maps.google.com/maps?geo=12.345678,98.765432")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            }

            3 -> showComingSoon(this)
            4 -> showComingSoon(this)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.dashboard_view_menu,menu)
        return  true
    }
    /**
     * Each branch sets the flag, replaces the layout manager and adapter, then calls
     * invalidateOptionsMenu so onPrepareOptionsMenu runs again with the new flag.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId){
            R.id.item_grid->{
                isListShown = false
                showAsGrid()
                invalidateOptionsMenu()
                return true
            }
            R.id.item_list->{
                isListShown = true
                showAsList()
                invalidateOptionsMenu()
                return true
            }
        }
        return false
    }

    /**
     * Finds the items by position, not id, so this depends on the item order in
     * dashboard_view_menu. Item 0 is visible in list mode and item 1 in grid mode.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if (isListShown){
            menu?.getItem(0)?.isVisible = true
            menu?.getItem(1)?.isVisible = false
        }else{
            menu?.getItem(0)?.isVisible = false
            menu?.getItem(1)?.isVisible = true
        }
        return true
    }

    /**
     * Set by the first back press and reset 2000 ms later by a delayed post.
     */
    private var backPressExit = false
    override fun onBackPressed() {

        // for admin user the back press will close app without a problem
        if (sp?.getBoolean("admin_pass", false) == true){
            super.onBackPressed()
            return
        }

        if (backPressExit){
            super.onBackPressed()
            return
        }
        // Example: a press at 0 s shows the toast, and a second press at 1.5 s exits. A second
        // press at 2.5 s only shows the toast again, because the flag was reset at 2 s.
        backPressExit = true
        showShortToast(this,"Please click again to exit")
        Handler().postDelayed({
            backPressExit = false
        },2000)
    }
}
