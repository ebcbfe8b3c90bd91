/*
 * Lets the admin pick a class and a section and then open ActivityViewStudentDetail for them.
 * onCreate requests the class and section lists under code 100 when online. onLegitResponse puts
 * the classes into the spinner after a placeholder entry. It shows the sections in a four-column
 * grid, or hides the grid when there are none. A tap on a section stores it in `section`. The
 * see_data button sends the chosen class and `section` as extras, and only when a real class is
 * chosen.
 */
package com.jalrinix.vip.admin_module

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.view.MenuItem
import android.view.View

import com.android.volley.VolleyError
import com.jalrinix.vip.R
import com.jalrinix.vip.adapter.spinner.BookTypeSpinnerAdapter
import com.jalrinix.vip.teacher_module.adapter.recycler.SectionAdapter
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler

import kotlinx.android.synthetic.main.activity_student_detail.*

import org.json.JSONObject

class ActivityStudentDetail : AppCompatActivity(), ResponseCallback {

  /**
   * Holds the last section tapped in the grid. It stays "" until a section is tapped, and changing
   * the class does not clear it.
   */
  private var section: String = ""
  /**
   * Only a server error is shown here. The spinner and grid are filled only in onLegitResponse, so
   * they stay empty after an error.
   */
  override fun onErrorResponse(error: VolleyError, requestCode: Int) {
    showServerError(this)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_student_detail)

    setSupportActionBar(dashboard_toolbar)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setDisplayShowHomeEnabled(true)
    supportActionBar?.setDisplayShowTitleEnabled(false)
    app_title.text = "Student Detail"

    grid_rec.setHasFixedSize(true)
    grid_rec.layoutManager = GridLayoutManager(this, 4)

    // Offline, no request is made and no message is shown. The spinner then has no adapter, its
    // selected position is not above 0, and see_data only shows the "Please select class" toast.
    if (hasInternet(this)) {
      val url = "https://portal.schoolapp.example/api_new/faculty/app-student-class.php"
      VolleyHandler.addRequestWithoutPostParam(this, url, 100, VolleyHandler.JSON_OBJECT_REQUEST)
    }

    see_data.setOnClickListener {
      // Position 0 is the placeholder inserted in onLegitResponse, so only a position above 0 is a
      // real class.
      if (class_spinner.selectedItemPosition > 0) {
        startActivity(Intent(this, ActivityViewStudentDetail::class.java).apply {
          putExtra("class", class_spinner.selectedItem.toString())
          putExtra("section", section)
        })
      } else {
        showShortToast(this, "Please select class")
      }
    }
  }

  override fun onLegitResponse(response: JSONObject, requestCode: Int) {
    showLog(this, response)
    try {
      if (response.optInt("status") == 1) {
        // Only request code 100 is handled, and any other code passes through without effect.
        when (requestCode) {
          100 -> {
            val classList = ArrayList<String>()
            val sectionList = ArrayList<String>()
            val data = response.getJSONObject("data")
            val classData = data.getJSONArray("class")
            val sectionData = data.getJSONArray("section")

            for (i in 0 until classData.length()) {
              classList.add(classData.getString(i))
            }
            for (i in 0 until sectionData.length()) {
              sectionList.add(sectionData.getString(i))
            }

            // The placeholder is inserted after the loop, which shifts each class down by one. A
            // server list ["5", "6"] becomes ["Please select class", "5", "6"], so position 2 is
            // "6".
            classList.add(0, "Please select class")
            class_spinner.adapter = BookTypeSpinnerAdapter(this, classList.toTypedArray())

            // With no sections, both the label and the grid are hidden and `section` stays "".
            if (sectionList.isEmpty()) {
              section_text.visibility = View.GONE
              grid_rec.visibility = View.GONE
            } else {
              section_text.visibility = View.VISIBLE
              grid_rec.visibility = View.VISIBLE

              val adapter = SectionAdapter(sectionList)
              adapter.setOnItemTapListener(object : SectionAdapter.OnItemTapListener {
                override fun onTap(s: String) {
                  section = s
                }
              })
              grid_rec.adapter = adapter
            }

          }
        }
      } else {
        showShortToast(this, response.getString("msg"))
      }
    } catch (e: Exception) {
      e.printStackTrace()
      showJSONError(this)
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == android.R.id.home) {
      onBackPressed()
      return true
    }
    return false
  }
}
