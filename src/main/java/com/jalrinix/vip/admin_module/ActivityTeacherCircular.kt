/*
 * Shows a pull-to-refresh, searchable list of circulars fetched from a server, and opens an add
 * screen from the toolbar menu. onCreate styles the search box, reads stored login values, starts
 * the request and wires the adapter. The JSONObject callback flattens date-keyed arrays into
 * CircularModel items for the adapter, while offline or error paths only stop the refresh spinner
 * and show a message. Tapping an item shows one reused detail view in a dialog, and search text is
 * debounced before filtering.
 */
package com.jalrinix.vip.admin_module

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.view.ViewCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.android.volley.VolleyError
import com.jalrinix.vip.R
import com.jalrinix.vip.admin_module.adapter.recycler.AdminCircularAdapter
import com.jalrinix.vip.model.CircularModel
import com.jalrinix.vip.utils.GENERIC_DATE_FORMAT
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.showInternetUnavailable
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler

import kotlinx.android.synthetic.main.activity_admin_teacher_circular.*
import kotlinx.android.synthetic.main.dialog_circular_detail.view.*

import org.json.JSONArray
import org.json.JSONObject

class ActivityTeacherCircular : AppCompatActivity(), ResponseCallback {
    /**
     * Opened in onCreate before loadDataFromServer first runs; supplies the id, session and
     * school_id query values, each falling back to an empty string when the key is absent.
     */
    private var sp: SharedPreferences? = null
    var adapter: AdminCircularAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_teacher_circular)
        setSupportActionBar(dashboard_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        app_title.text = "Teacher Circular"

        val gb = GradientDrawable()
        gb.shape = GradientDrawable.RECTANGLE
        gb.setColor(Color.WHITE)
        gb.setStroke(2, Color.GRAY)
        gb.cornerRadius = 10F
        ViewCompat.setBackground(search_box, gb)

        sp = getSharedPreferences("admin_login", Context.MODE_PRIVATE)
        rec_circular.setHasFixedSize(true)
        rec_circular.layoutManager = LinearLayoutManager(this)
        loadDataFromServer()
        // One builder and one inflated view serve every tap, so each tap refills the same title
        // and content views.
        val dialog = AlertDialog.Builder(this, R.style.dialog_theme_2)
        val view = View.inflate(this, R.layout.dialog_circular_detail, null)
        adapter = AdminCircularAdapter(ArrayList<CircularModel>())
        adapter?.setOnItemTapListener(object : AdminCircularAdapter.OnItemTapListener {
            override fun onTap(model: CircularModel) {
                view.title.text = model.noticeTitle
                view.content.text = model.noticeDetail
                // A view can have only one parent, and after a first show it stays attached to the
                // earlier dialog; without detaching it, setView followed by show would throw
                // IllegalStateException.
                if (view.parent != null) {
                    (view.parent as? ViewGroup)?.removeView(view)
                }
                dialog.setView(view)
                dialog.show()
            }
        })
        rec_circular.adapter = adapter
        pull_refresh.setOnRefreshListener { loadDataFromServer() }
        search_box.addTextChangedListener(object : TextWatcher {
            // Bound to the main looper so the delayed filter runs on the UI thread, where the
            // adapter can be touched.
            private val handler = Handler(Looper.getMainLooper())
            private var runnable: Runnable? = null
            override fun afterTextChanged(editable: Editable?) {
                // Clearing the box restores the full list at once instead of waiting out the
                // delay.
                if (editable != null && editable.isEmpty()) {
                    adapter?.resetSearch()
                } else {
                    // Debounce filtering until typing pauses
                    handler.removeCallbacks(runnable)
                    runnable = Runnable { adapter?.filter(editable.toString()) }
                    // Only the last text survives a burst: typing "a" then "ab" within 500 ms
                    // cancels the "a" filter, so only "ab" is applied.
                    handler.postDelayed(runnable, 500L)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Fetches with a GET whose type and status are fixed at 1; the reply comes back through this
     * activity's ResponseCallback methods with request code 100, which the handlers do not check.
     */
    private fun loadDataFromServer() {
        if (hasInternet(this)) {
            val url = "https://portal.example/api_new/student/app-notice.php?idno=" +
                    sp?.getString("id", "") + "&" +
                    "type=" + 1 + "&" +
                    "status=" + 1 + "&" +
                    "session=" + sp?.getString("session", "") + "&" +
                    "school_id=" + sp?.getString("school_id", "")
            showLog(this, url)
            VolleyHandler.addRequestWithoutPostParam(this, url, 100, VolleyHandler.JSON_OBJECT_REQUEST)
        } else {
            // Without this, a pull-to-refresh made while offline would leave the spinner running,
            // since no callback will arrive.
            if (pull_refresh.isRefreshing) {
                pull_refresh.isRefreshing = false
            }
            showInternetUnavailable(this)
        }
    }

    /**
     * JSONArray and String replies are left to the interface's own implementations; only the
     * JSONObject form is parsed here.
     */
    override fun onLegitResponse(response: JSONArray, requestCode: Int) {
        super.onLegitResponse(response, requestCode)
    }

    override fun onLegitResponse(response: String, requestCode: Int) {
        super.onLegitResponse(response, requestCode)
    }

    /**
     * Expects status, and under data an object whose keys are dates in GENERIC_DATE_FORMAT, each
     * mapping to an array of objects with notice_head, notice_detail and file.
     */
    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(this, response)
        if (pull_refresh.isRefreshing) {
            pull_refresh.isRefreshing = false
        }
        try {
            // A missing status reads as 0 and takes the message branch; a missing msg there throws
            // and ends in the JSON error below.
            if (response.optInt("status") == 1) {
                val noticeObject = response.getJSONObject("data")
                val list = ArrayList<CircularModel>()
                for (key in noticeObject.keys()) {
                    val jsonArrayByDate = noticeObject.getJSONArray(key)
                    for (j in 0 until jsonArrayByDate.length()) {
                        val noticeOb = jsonArrayByDate.getJSONObject(j)
                        val item = CircularModel(
                                GENERIC_DATE_FORMAT.parse(key),
                                noticeOb.getString("notice_head"),
                                noticeOb.getString("notice_detail"),
                                noticeOb.getString("file")
                        )
                        list.add(item)
                    }
                }
                // Reverses the whole flattened list: data {"d1":[a,b],"d2":[c]} gives a,b,c and is
                // shown as c,b,a.
                list.reverse()
                adapter?.updateAdapter(list)
            } else {
                showShortToast(this, response.getString("msg"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showJSONError(this)
        }
    }

    /**
     * Server or network failure: the spinner is stopped first so the user can pull again.
     */
    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        if (pull_refresh.isRefreshing) {
            pull_refresh.isRefreshing = false
        }
        showServerError(this)
        showLog(this, error)
    }

    /**
     * Home behaves as back; the add item opens the circular form; anything else returns false so
     * default handling applies.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        } else if (item.itemId == R.id.action_add_homework) {
            startActivity(Intent(this, ActivityAddTeacherCircular::class.java))
            return true
        }
        return false
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflates the add_homework menu, whose action_add_homework item is handled above.
        menuInflater.inflate(R.menu.add_homework, menu)
        return true
    }
}
