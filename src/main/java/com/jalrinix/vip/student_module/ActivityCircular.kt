/*
 * Shows the logged-in student's circulars from the server, with pull-to-refresh, a delayed search
 * box and a tap-to-read dialog. onCreate sets up the toolbar and styles the search box. It reads
 * the "login" preferences into sp, wires the RecyclerView, adapter and listeners, and starts the
 * first load. loadDataFromServer sends one JSON object request with code 100, and pull-to-refresh
 * sends the same request again. The JSONObject callback turns the date-keyed reply into
 * CircularModel items for the adapter. The error callback and the offline branch only stop the
 * refresh spinner and show a message.
 */
package com.jalrinix.vip.student_module

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.view.ViewCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.android.volley.VolleyError
import com.jalrinix.vip.R
import com.jalrinix.vip.adapter.recycler.CircularAdapter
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

import org.json.JSONArray
import org.json.JSONObject

class ActivityCircular : AppCompatActivity(), ResponseCallback {

    /**
     * Created in onCreate and reached through safe calls from the response handler and the search
     * watcher, which both run after onCreate has assigned it.
     */
    var adapter: CircularAdapter? = null
    private var sp: SharedPreferences? = null

    /**
     * The String and JSONArray overloads only defer to the interface defaults; this screen's only
     * request is sent as JSON_OBJECT_REQUEST.
     */
    override fun onLegitResponse(response: String, requestCode: Int) {
        super.onLegitResponse(response, requestCode)
    }

    override fun onLegitResponse(response: JSONArray, requestCode: Int) {
        super.onLegitResponse(response, requestCode)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_circular)

        val toolbar = findViewById<Toolbar>(R.id.dashboard_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<TextView>(R.id.app_title).text = "Circulars"

        // Background for the search box: a white rectangle with a 2 px grey border and 10 px
        // rounded corners.
        val searchBoxBg: GradientDrawable = GradientDrawable()
        searchBoxBg.shape = GradientDrawable.RECTANGLE
        searchBoxBg.setColor(Color.WHITE)
        searchBoxBg.setStroke(2, Color.GRAY)
        searchBoxBg.cornerRadius = 10.0f
        ViewCompat.setBackground(findViewById<EditText>(R.id.search_box), searchBoxBg)

        sp = getSharedPreferences("login", Context.MODE_PRIVATE)

        findViewById<RecyclerView>(R.id.rec_circular).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rec_circular).layoutManager = LinearLayoutManager(this)

        loadDataFromServer()

        // One builder and one inflated detail view are created here and shared by every tap, which
        // is why the view must be detached before it is reused.
        val builder = AlertDialog.Builder(this, R.style.dialog_theme_2)
        val detailView = View.inflate(this, R.layout.dialog_circular_detail, null)

        adapter = CircularAdapter(ArrayList(), supportFragmentManager)
        adapter?.setOnItemTapListener(object : CircularAdapter.OnItemTapListener {
            override fun onTap(model: CircularModel) {
                detailView.findViewById<TextView>(R.id.title).text = "Circular"
                detailView.findViewById<TextView>(R.id.content).text = model.noticeDetail

                // The dialog view is reused, so detach it from its previous parent first
                detailView.parent?.let {
                    (it as? ViewGroup)?.removeView(detailView)
                }
                builder.setView(detailView)
                // Each tap shows a new dialog built from the same builder, holding the tapped
                // item's notice detail.
                builder.show()
            }
        })
        findViewById<RecyclerView>(R.id.rec_circular).adapter = adapter

        findViewById<SwipeRefreshLayout>(R.id.pull_refresh).setOnRefreshListener {
            loadDataFromServer()
        }

        findViewById<EditText>(R.id.search_box).addTextChangedListener(object : TextWatcher {
            // Bound to the main looper, so the delayed filter runs on the UI thread where the
            // adapter may be touched.
            private val handler = Handler(Looper.getMainLooper())
            private var runnable: Runnable? = null

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Clearing the box restores the full list at once, without the 500 ms wait.
                if (s?.isEmpty() == true) {
                    adapter?.resetSearch()
                } else {
                    // Debounce filtering while the user is typing
                    handler.removeCallbacks(runnable)
                    runnable = object : Runnable {
                        override fun run() {
                            // s is the live Editable, so toString reads the text as it is when the
                            // delay ends. For example, typing "m", "ma" and "mat" within 500 ms
                            // cancels the first two posts and filters once, on "mat".
                            adapter?.filter(s.toString())
                        }
                    }
                    handler.postDelayed(runnable, 500)
                }
            }
        })

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return false
    }

    /**
     * Builds the query from the stored idno, session and school_id plus fixed type=2 and status=1.
     * When offline, it sends nothing, clears any active spinner so a pull does not spin forever,
     * and warns the user.
     */
    private fun loadDataFromServer() {
        if (hasInternet(this)) {
            val url = "http://school.example/api_new/student/app-notice.php?idno=" + sp?.getString("idno", "") + "&type=2&status=1&session=" + sp?.getString("session", "") + "&school_id=" + sp?.getString("school_id", "")
            showLog(this, url)
            VolleyHandler.addRequestWithoutPostParam(this, url, 100, VolleyHandler.JSON_OBJECT_REQUEST)
        } else {
            if (findViewById<SwipeRefreshLayout>(R.id.pull_refresh).isRefreshing)
                findViewById<SwipeRefreshLayout>(R.id.pull_refresh).isRefreshing = false
            showInternetUnavailable(this)
        }
    }

    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(this, response)
        if (findViewById<SwipeRefreshLayout>(R.id.pull_refresh).isRefreshing)
            findViewById<SwipeRefreshLayout>(R.id.pull_refresh).isRefreshing = false
        try {
            // optInt yields 0 when "status" is missing, so such replies take the message branch.
            // There, getString("msg") throws if absent and the catch shows the JSON error.
            if (response.optInt("status") == 1) {
                val data = response.getJSONObject("data")
                val list: ArrayList<CircularModel> = ArrayList()
                // Each key of "data" is a date string parsed with GENERIC_DATE_FORMAT and maps to
                // an array of notices; every notice in that array gets the key's date. A key that
                // fails to parse throws and aborts the whole update.
                val iter = data.keys()
                while (iter.hasNext()) {
                    val key = iter.next()
                    val json = data.getJSONArray(key)
                    for (i in 0 until json.length()) {
                        val jsonObj = json.getJSONObject(i)
                        val model = CircularModel(GENERIC_DATE_FORMAT.parse(key), jsonObj.getString("notice_head"), jsonObj.getString("notice_detail"), jsonObj.getString("file"))
                        list.add(model)
                    }
                }
                // Reverses the collected order. For example, keys A then B with notices a1, a2 and
                // b1 are shown as b1, a2, a1.
                list.reverse()
                adapter?.updateAdapter(list)
            } else {
                val msg = response.getString("msg")
                showShortToast(this, msg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showJSONError(this)
        }
    }

    /**
     * A failed request also clears the pull-to-refresh spinner before reporting the server error.
     */
    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        if (findViewById<SwipeRefreshLayout>(R.id.pull_refresh).isRefreshing)
            findViewById<SwipeRefreshLayout>(R.id.pull_refresh).isRefreshing = false
        showServerError(this)
    }

}
