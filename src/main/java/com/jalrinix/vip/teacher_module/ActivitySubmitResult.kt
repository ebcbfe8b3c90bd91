/*
 * Lets a teacher pick a class, section and exam term, then opens ActivityMakeResult with those
 * choices. On creation it sends request 200 for app info. That response sets resultPattern and, if
 * online, shows the progress dialog and sends request 100 to an endpoint that depends on the
 * pattern. The response to request 100 fills the class and term spinners, maxMarkMap and the
 * section grid, whose taps set section. The make-result button reads these shared fields, so a
 * full selection exists only after both responses arrive.
 */
package com.jalrinix.vip.teacher_module

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.view.MenuItem
import android.view.View
import android.widget.Spinner
import android.widget.TextView

import com.android.volley.VolleyError
import com.jalrinix.vip.R
import com.jalrinix.vip.adapter.spinner.BookTypeSpinnerAdapter
import com.jalrinix.vip.teacher_module.adapter.recycler.SectionAdapter
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.showInternetUnavailable
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler

import kotlinx.android.synthetic.main.activity_submit_result.*

import org.json.JSONObject

/**
 * Serves as the click listener for the four section chips and as the network callback for both
 * requests, which are told apart by request code.
 */
class ActivitySubmitResult
  : AppCompatActivity(), View.OnClickListener, ResponseCallback {

  // Filled from the 200 response; a value of 1 or 2 picks the endpoint for request 100, and the
  // value is also forwarded as the result_pattern extra.
  private var resultPattern: Int = 0 //2: MP Board
  // Tracks which of the four chip views was tapped last: onClick sets exactly the tapped id to
  // true and the rest to false.
  private val sectionMap = mutableMapOf(
    R.id.secti_na to false,
    R.id.secti_a to false,
    R.id.secti_b to false,
    R.id.secti_c to false
  )
  // Set only by a tap in the section grid, and passed unchanged as the section extra even if no
  // tap has happened.
  private var section: String = ""
  // Maps each exam_name from the 100 response to its max_mark text, so the chosen term can be
  // turned into the max_mark extra.
  private val maxMarkMap = hashMapOf<String, String>()
  // Created in onCreate before any request, shown just before request 100, and dismissed when any
  // response or a request-100 error arrives.
  private var progress: ProgressDialog? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_submit_result)

    /*
      Set toolbar
     */
    setSupportActionBar(findViewById(R.id.dashboard_toolbar))
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setDisplayShowHomeEnabled(true)
    supportActionBar?.setDisplayShowTitleEnabled(false)
    findViewById<TextView>(R.id.app_title).text = "Submit Result"

    /*
      Set on click listener
     */
    findViewById<TextView>(R.id.secti_na).setOnClickListener(this)
    findViewById<TextView>(R.id.secti_a).setOnClickListener(this)
    findViewById<TextView>(R.id.secti_b).setOnClickListener(this)
    findViewById<TextView>(R.id.secti_c).setOnClickListener(this)

    /*
      Create progress dialog
     */
    createProgressDialog()

    /*
      Make result
     */
    findViewById<TextView>(R.id.make_result).setOnClickListener(
        object : View.OnClickListener {
          override fun onClick(view: View) {

            if (hasInternet(this@ActivitySubmitResult)) {
              // Position 0 in both spinners is the placeholder text, so a position above 0 means a
              // real class or term was chosen.
              if (findViewById<Spinner>(R.id.class_spinner).selectedItemPosition > 0) {
                if (findViewById<Spinner>(R.id.term_spinner).selectedItemPosition > 0) {
                  val term = findViewById<Spinner>(R.id.term_spinner)
                      .selectedItem.toString()
                  val intent = Intent(
                      this@ActivitySubmitResult, ActivityMakeResult::class.java
                  )
                  intent.putExtra(
                      "class",
                      findViewById<Spinner>(R.id.class_spinner).selectedItem.toString()
                  )
                  intent.putExtra("section", section)
                  intent.putExtra("term", term)
                  // getValue needs the term as a key, and the 100 response adds every term to both
                  // termList and maxMarkMap; for example, an exam_name of Half Yearly with
                  // max_mark 100 becomes spinner item 1 and gives an extra of 100.
                  intent.putExtra("max_mark", maxMarkMap.getValue(term).toInt())
                  intent.putExtra("result_pattern", resultPattern)
                  startActivity(intent)
                } else {
                  showShortToast(this@ActivitySubmitResult, "Please select term")
                }
              } else {
                showShortToast(this@ActivitySubmitResult, "Please select class")
              }
            } else {
              showInternetUnavailable(this@ActivitySubmitResult)
            }
          }
        })

    /*
      Set grid view
     */
    grid.setHasFixedSize(true)
    grid.layoutManager = GridLayoutManager(this, 4)

    /*
      Get app info
     */
    if (hasInternet(this)) {
      // Request 200 starts the chain; without internet no request is sent, so the spinners get no
      // data from this screen.
      VolleyHandler.addRequestWithoutPostParam(
          this,
          "http://school-portal.example/api_new/app-info.php?token_data=YOUR_TOKEN_DATA",
          200,
          VolleyHandler.JSON_OBJECT_REQUEST
      )
    }
  }

  override fun onLegitResponse(response: JSONObject, requestCode: Int) {

    showLog(this, response)
    // Runs for both request codes; after request 200 the dialog is not yet showing, so
    // dismissProgressDialog does nothing.
    dismissProgressDialog()
    when (requestCode) {

      100 -> try {

        // Any status other than 1 shows the server's msg text instead of filling the lists.
        when (response.optInt("status")) {

          1 -> {

            // Create array list to store class, section and term list
            val classList = arrayListOf<String>()
            val sectionList = arrayListOf<String>()
            val termList = arrayListOf<String>()

            // Add initial selection text
            classList.add(0, "Please select class")
            // Sections get no placeholder, so an empty section array leaves sectionList empty and
            // hides the grid below.
            termList.add(0, "Please select term")

            // Get data json object
            val data = response.getJSONObject("data")
            val classArray = data.getJSONArray("class")
            val sectionArray = data.getJSONArray("section")
            val termArray = data.getJSONArray("exam_term")

            // Populate class, section and term list with data
            for (i in 0 until classArray.length()) {
              classList.add(classArray.getString(i))
            }
            for (i in 0 until sectionArray.length()) {
              sectionList.add(sectionArray.getString(i))
            }
            for (i in 0 until termArray.length()) {
              val termObject = termArray.getJSONObject(i)
              val term = termObject.getString("exam_name")
              val maxMark = termObject.getString("max_mark")
              // A repeated exam_name overwrites its earlier max mark but still adds a second
              // spinner item.
              maxMarkMap.put(term, maxMark)
              termList.add(term)
            }

            // Set class type spinner data
            class_spinner.adapter = BookTypeSpinnerAdapter(this, classList.toTypedArray())

            // Set term spinner data
            term_spinner.adapter = BookTypeSpinnerAdapter(this, termList.toTypedArray())

            if (sectionList.isEmpty()) {
              section_text.visibility = View.GONE
              grid.visibility = View.GONE
            } else {
              section_text.visibility = View.VISIBLE
              grid.visibility = View.VISIBLE
              val adapter = SectionAdapter(sectionList)
              adapter.setOnItemTapListener(
                  object : SectionAdapter.OnItemTapListener {
                    override fun onTap(title: String) {
                      // The tapped title is what the make-result button sends as the section
                      // extra.
                      section = title
                    }
                  })
              grid.adapter = adapter
            }
          }

          else -> {
            val msg = response.getString("msg")
            showShortToast(this, msg)
          }
        }

      } catch (e: Exception) {
        e.printStackTrace()
        // Missing keys or wrong types in the data land here; the spinners are reset to
        // placeholder-only, so the button keeps asking for a class.
        showJSONError(this)
        // Set class type spinner data
        class_spinner.adapter = BookTypeSpinnerAdapter(this, arrayOf("Please select class"))
        // Set term spinner data
        term_spinner.adapter = BookTypeSpinnerAdapter(this, arrayOf("Please select term"))
      }

      200 -> try {

        if (response.optInt("status") == 1) {
          // Get status info object
          val statusInfo = response.getJSONObject("data").getJSONObject("status-info")
          // getInt throws if result_pattern is absent, which sends control to the catch below.
          resultPattern = statusInfo.getInt("result_pattern")
          /*
            Get class and section list from server
           */
          if (hasInternet(this)) {
            // The dialog is shown only here and is not cancelable, so it stays up until the 100
            // response or its error dismisses it.
            progress?.show()
            VolleyHandler.addRequestWithoutPostParam(
                this,
                when (resultPattern) {
                  1 -> "http://school-portal.example/api_new/faculty/app-student-class.php"
                  2 -> "http://school-portal.example/api_new/faculty/app-mp-board-exam-term.php"
                  else -> ""
                },
                100,
                VolleyHandler.JSON_OBJECT_REQUEST
            )
          }
        }

      } catch (e: Exception) {
        e.printStackTrace()
        showJSONError(this)
        // Set class type spinner data
        class_spinner.adapter = BookTypeSpinnerAdapter(this, arrayOf("Please select class"))
        // Set term spinner data
        term_spinner.adapter = BookTypeSpinnerAdapter(this, arrayOf("Please select term"))
      }
    }
  }

  override fun onErrorResponse(error: VolleyError, requestCode: Int) {

    showLog(this, error)
    when (requestCode) {
      // Only request 100 is handled here; a failed 200 request is just logged, and with no dialog
      // up nothing else changes.
      100 -> {
        dismissProgressDialog()
        showServerError(this)
      }
    }
  }

  override fun onClick(v: View?) {
    // Every child of section_host is reset to the blue chip before the tapped view turns orange,
    // so only the tapped one stays orange.
    for (i in 0 until section_host.childCount) {
      section_host.getChildAt(i)
          .setBackgroundResource(R.drawable.chip_blue_slim)
    }
    v?.run {
      setBackgroundResource(R.drawable.chip_orange_slim)
      // For example, tapping secti_b leaves secti_b true and the other three false.
      sectionMap.forEach {
        sectionMap[it.key] = it.key == v.id
      }
    }
  }

  // Handles only the toolbar up arrow, treating it as a back press; other items return false.
  override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId == android.R.id.home) {
    true -> {
      onBackPressed()
      true
    }
    else -> false
  }

  private fun createProgressDialog() {
    progress = ProgressDialog(this)
    progress?.isIndeterminate = true
    progress?.setCancelable(false)
    progress?.setMessage("Please wait...")
    progress?.setTitle("Loading Data")
  }

  // The isShowing check makes this a no-op when the dialog was never shown.
  private fun dismissProgressDialog() {
    progress?.let {
      if (it.isShowing) it.dismiss()
    }
  }
}
