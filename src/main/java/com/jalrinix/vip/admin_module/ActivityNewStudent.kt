/*
 * Lets an admin pick a class and, optionally, a section, then opens ActivityViewNewStudent with
 * both as extras. On creation it sends one JSON request, tagged with request code 100, to load the
 * class and section lists. The response comes back through the ResponseCallback methods, which
 * fill the class spinner and the section grid. The chosen section is kept in a field that the
 * grid's tap listener writes and the button handler reads, so it stays empty until a section cell
 * has been tapped.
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
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import kotlinx.android.synthetic.main.activity_new_student.*
import org.json.JSONObject

class ActivityNewStudent : AppCompatActivity(),ResponseCallback {

    /**
     * Sent as the "section" extra even while still empty.
     */
    private var section=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_student)

        setSupportActionBar(dashboard_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        app_title.text = "Student Detail"

        grid_rec.setHasFixedSize(true)
        grid_rec.layoutManager = GridLayoutManager(this, 4)

        // Without a connection no request is made and the spinner is left without an adapter;
        // nothing here retries.
        if (hasInternet(this)){
            VolleyHandler.addRequestWithoutPostParam(this,"http://school.example/api_new/faculty/app-student-class.php",100,VolleyHandler.JSON_OBJECT_REQUEST)
        }

        see_data.setOnClickListener(View.OnClickListener {
            // Position 0 is the prompt inserted in onLegitResponse, so only a real class passes;
            // for example, with classes [A, B] the spinner holds three entries and A sits at
            // position 1.
            if (class_spinner.selectedItemPosition>0){
                val intent = Intent(this,ActivityViewNewStudent::class.java)
                intent.putExtra("class",class_spinner.selectedItem.toString())
                intent.putExtra("section",section)
                startActivity(intent)
            }else{
                showShortToast(this,"Please select class")
            }
        })
    }

    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(this,response)
        try {
            if (response.optInt("status")==1){
                if (requestCode==100){
                    val classArray = ArrayList<String>()
                    val sectionArray = ArrayList<String>()

                    val data = response.getJSONObject("data")
                    val classes = data.getJSONArray("class")
                    // This local shadows the field, which is why the tap listener below has to
                    // reach the field through this@ActivityNewStudent.
                    val section = data.getJSONArray("section")
                    for (i in 0 until classes.length()){
                        classArray.add(classes.getString(i))
                    }

                    for (i in 0 until section.length()){
                        sectionArray.add(section.getString(i))
                    }

                    classArray.add(0,"Please select class")

                    class_spinner.adapter = BookTypeSpinnerAdapter(
                        this,
                        classArray.toTypedArray()
                    )

                    // With no sections the grid and its label are hidden, so the field can't be
                    // set and the viewer is opened with an empty section.
                    if (sectionArray.isEmpty()){
                        section_text.visibility = View.GONE
                        grid_rec.visibility=View.GONE
                    }else{
                        section_text.visibility = View.VISIBLE
                        grid_rec.visibility=View.VISIBLE

                        val sectionAdapter = SectionAdapter(sectionArray)
                        sectionAdapter.setOnItemTapListener(object : SectionAdapter.OnItemTapListener{
                            override fun onTap(section: String) {
                                this@ActivityNewStudent.section=section
                            }
                        })
                        grid_rec.adapter = sectionAdapter
                    }
                }
            }else{
                // A missing msg key throws here and is caught below, which shows the JSON error
                // instead.
                showShortToast(this,response.getString("msg"))
            }
        }catch (e:Exception){
            e.printStackTrace()
            showJSONError(this)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId==android.R.id.home){
            onBackPressed()
            return true
        }
        // Other menu items are reported as unhandled without calling super.
        return false
    }

    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        // Any failure gets the same generic server error, whatever the request code.
        showServerError(this)
    }

}
