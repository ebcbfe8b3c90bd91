/*
 * Shows the admin's list of student circulars and lets the admin search, refresh and open one.
 * onCreate builds the toolbar, list and search box and starts the first load. loadDataFromServer
 * sends a GET request under code 100. The ResponseCallback methods receive the result:
 * onLegitResponse turns the date-keyed JSON into CircularModel items for the adapter, and
 * onErrorResponse shows an error. Every load path stops the pull-to-refresh spinner. Tapping a row
 * fills one reused dialog view with that circular's title and text.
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

import kotlinx.android.synthetic.main.activity_admin_student_circular.*
import kotlinx.android.synthetic.main.dialog_circular_detail.view.*

import org.json.JSONObject

import java.util.Date

class ActivityStudentCircular : AppCompatActivity(), ResponseCallback {

  /**
   * Holds the "admin_login" preferences, opened in onCreate before the first load.
   * loadDataFromServer reads id, session and school_id from it, and any missing key becomes an
   * empty string in the query.
   */
  private var sp: SharedPreferences? = null
  var adapter: AdminCircularAdapter? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_admin_student_circular)

    setSupportActionBar(dashboard_toolbar)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setDisplayShowHomeEnabled(true)
    supportActionBar?.setDisplayShowTitleEnabled(false)
    app_title.text = "Student Circular"

    val shape = GradientDrawable()
    shape.shape = GradientDrawable.RECTANGLE
    shape.setColor(Color.WHITE)
    shape.setStroke(2, Color.GRAY)
    shape.cornerRadius = 10f
    ViewCompat.setBackground(search_box, shape)

    sp = getSharedPreferences("admin_login", Context.MODE_PRIVATE)

    rec_circular.setHasFixedSize(true)
    rec_circular.layoutManager = LinearLayoutManager(this)

    loadDataFromServer()

    val dialogBuilder = AlertDialog.Builder(this, R.style.dialog_theme_2)
    // The dialog view is inflated once here and reused for every tap, so each tap only swaps its
    // title and content text.
    val dialogView = View.inflate(this, R.layout.dialog_circular_detail, null)

    adapter = AdminCircularAdapter(ArrayList())
    adapter?.setOnItemTapListener(object : AdminCircularAdapter.OnItemTapListener {
      override fun onTap(model: CircularModel) {
        dialogView.title.text = model.noticeTitle
        dialogView.content.text = model.noticeDetail

        // A dialog shown earlier can still hold the reused view as its child. Android throws when
        // a view that already has a parent is added again, so the view is detached before setView.
        val parent = dialogView.parent
        if (parent != null) {
          (parent as? ViewGroup)?.removeView(dialogView)
        }

        dialogBuilder.setView(dialogView)
        dialogBuilder.show()
      }
    })
    rec_circular.adapter = adapter

    pull_refresh.setOnRefreshListener {
      loadDataFromServer()
    }

    // These locals are captured by the watcher, so they last as long as the listener. The runnable
    // holds the one filter task still waiting to run.
    var handler = Handler(Looper.getMainLooper())
    var runnable: Runnable? = null

    // Filtering is debounced by 500 ms after the last keystroke
    search_box.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
        // Empty text restores the full list at once, without the delay.
        if (s?.length == 0) {
          adapter?.resetSearch()
          return
        }

        // This cancels the task posted by the previous keystroke. If "a" and then "b" are typed
        // quickly, "a" posts a task, "b" cancels it and posts filter("ab"), and that task runs 500
        // ms after "b".
        handler.removeCallbacks(runnable)
        runnable = Runnable {
          adapter?.filter(s.toString())
        }
        handler.postDelayed(runnable, 500)
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

      }
    })
  }

  /**
   * Offline, no request is sent: the refresh spinner is cleared and a message is shown. Online,
   * the query is built from the stored preferences, and the result comes back under request code
   * 100.
   */
  private fun loadDataFromServer() {
    if (hasInternet(this)) {
      val idno = sp?.getString("id", "")
      val session = sp?.getString("session", "")
      val url = "https://portal.schoolapp.example/api_new/student/app-notice.php?idno=$idno&type=2&status=1" +
        "&session=$session&school_id=${sp?.getString("school_id", "")}"
      showLog(this, url)
      VolleyHandler.addRequestWithoutPostParam(this, url, 100, VolleyHandler.JSON_OBJECT_REQUEST)
    } else {
      if (pull_refresh.isRefreshing) pull_refresh.isRefreshing = false
      showInternetUnavailable(this)
    }
  }


  override fun onLegitResponse(response: JSONObject, requestCode: Int) {
    showLog(this, response)
    if (pull_refresh.isRefreshing) pull_refresh.isRefreshing = false
    try {
      // optInt gives 0 when "status" is absent, so that case takes the else branch. A missing
      // "msg" there makes getString throw, and the catch reports a JSON error.
      if (response.optInt("status") == 1) {
        val dataObject = response.getJSONObject("data")
        val data = ArrayList<CircularModel>()

        // Each key of "data" is a date string parsed with GENERIC_DATE_FORMAT, and each element of
        // its array is one notice dated by that key. An unparsable key or a missing field throws,
        // so the adapter is not updated and keeps its old list.
        dataObject.keys().forEach {
          val arr = dataObject.getJSONArray(it)
          for (idx in 0 until arr.length()) {
            val obj = arr.getJSONObject(idx)
            val date: Date = GENERIC_DATE_FORMAT.parse(it)
            val noticeTitle = obj.getString("notice_head")
            val noticeDetail = obj.getString("notice_detail")
            val file = obj.getString("file")
            data.add(CircularModel(date, noticeTitle, noticeDetail, file))
          }
        }
        // This reverses the order in which items were collected. Keys "A" holding [n1, n2] and "B"
        // holding [n3] give n1, n2, n3, which becomes n3, n2, n1.
        data.reverse()
        adapter?.updateAdapter(data)
      } else {
        showShortToast(this, response.getString("msg"))
      }
    } catch (e: Exception) {
      e.printStackTrace()
      showJSONError(this)
    }
  }

  override fun onErrorResponse(error: VolleyError, requestCode: Int) {
    if (pull_refresh.isRefreshing) pull_refresh.isRefreshing = false
    showServerError(this)
    showLog(this, error)
  }

  /**
   * Home acts as Back, and the add item opens ActivityAddStudentCircular. Any other item returns
   * false and is left unhandled here.
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == android.R.id.home) {
      onBackPressed()
      return true
    } else if (item.itemId == R.id.action_add_homework) {
      startActivity(Intent(this, ActivityAddStudentCircular::class.java))
      return true
    }
    return false
  }

  override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    menuInflater.inflate(R.menu.add_homework, menu)
    return true
  }
}
