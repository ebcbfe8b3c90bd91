/*
 * Lets a teacher browse a class's students with their performance remarks and add a new remark for
 * a student. On start it requests the class and section lists (request code 100), which fill the
 * class spinner and the section grid. Choosing a class loads that class's students (code 200) into
 * mainList, and tapping a section filters that list into the edit adapter. Tapping a student item
 * posts a comment (code 400), and a successful string reply reloads the selected class. Requests
 * run asynchronously through VolleyHandler, and every response or error callback dismisses the
 * shared progress dialog.
 */
package com.jalrinix.vip.teacher_module

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import com.android.volley.VolleyError
import com.jalrinix.vip.R
import com.jalrinix.vip.adapter.spinner.BookTypeSpinnerAdapter
import com.jalrinix.vip.model.StudentPerformanceModel
import com.jalrinix.vip.teacher_module.adapter.recycler.PerformanceEditAdapter
import com.jalrinix.vip.teacher_module.adapter.recycler.PerformanceSectionAdapter
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.showInternetUnavailable
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler
import kotlinx.android.synthetic.main.activity_edit_performance.*
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder

class ActivityEditPerformance : AppCompatActivity(), ResponseCallback {

    /**
     * Built by createProgressDialog before any request is sent; shown before the class-list and
     * save requests and dismissed in each callback.
     */
    private lateinit var progress : ProgressDialog
    /**
     * Read from preferences in onCreate and sent both in the save body and in the performance-view
     * query.
     */
    private var session : String = ""
    private var adapterPerform : PerformanceEditAdapter? = null
    private lateinit var sectionAdapter : PerformanceSectionAdapter
    /**
     * Holds every student of the loaded class; section filters build new lists from it and leave
     * it unchanged, so switching sections needs no new request.
     */
    private val mainList : ArrayList<StudentPerformanceModel> = ArrayList()
    /**
     * Last tapped section, kept so the filter can be reapplied after the class reloads; the tap
     * handler treats an empty value as all students.
     */
    private var section: String = ""
    private var commentStr : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_performance)
        setSupportActionBar(dashboard_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        app_title.text = "Performance"
        // Missing preference values fall back to empty strings, and session is coerced to non-null
        // because it is embedded in every request.
        val spf= getSharedPreferences("teacher_login", MODE_PRIVATE)
        val idTeacher = spf.getString("idno","")
        session = spf.getString("session","") ?: ""
        val schoolId = spf.getString("school_id","")
        createProgressDialog()
        // Until the class list arrives the spinner holds only this prompt at position 0, which
        // onItemSelected ignores.
        class_spin.adapter = BookTypeSpinnerAdapter(this, arrayOf("Please select class"))
        // The class list is requested only when online; offline, the spinner keeps just the prompt
        // and no message is shown.
        if (hasInternet(this)){
            progress.show()
            VolleyHandler.addRequestWithoutPostParam(this,
                "http://api.portal.example/api_new/faculty/app-student-class.php",100,VolleyHandler.JSON_OBJECT_REQUEST)
        }

        section_grid.setHasFixedSize(true)
        section_grid.layoutManager = GridLayoutManager(this,4)

        rec_edit_performance_teacher.setHasFixedSize(true)
        rec_edit_performance_teacher.layoutManager = LinearLayoutManager(this)
        adapterPerform = PerformanceEditAdapter(this@ActivityEditPerformance)

        adapterPerform?.setOnItemTapListener(object : PerformanceEditAdapter.OnItemTapListener {
            // The class comes from the spinner's current item text and Added_by is the teacher id
            // from preferences; the whole object is serialized into a single "json" form
            // parameter.
            override fun onTap(id: String, comment: String, section: String) {
                if (hasInternet(this@ActivityEditPerformance)){
                    progress.show()
                    commentStr = comment
                    val jsonObject = JSONObject()
                    jsonObject.put("id", id)
                    jsonObject.put("session",session)
                    jsonObject.put("school_id",schoolId)
                    jsonObject.put("comment",comment)
                    jsonObject.put("class",class_spin.selectedItem.toString())
                    jsonObject.put("Added_by",idTeacher)
                    jsonObject.put("section",section)
                    showLog(this@ActivityEditPerformance, jsonObject)
                    val map = mutableMapOf("json" to jsonObject.toString())
                    VolleyHandler.addRequestWithPostParam(this@ActivityEditPerformance,
                    "http://api.portal.example/api_new/faculty/app-performance-insert.php",
                    400, map)

                }else{
                    showInternetUnavailable(this@ActivityEditPerformance)
                }
            }
        })

        rec_edit_performance_teacher.adapter = adapterPerform


        sectionAdapter = PerformanceSectionAdapter()
        sectionAdapter.setOnItemTapListener(object: PerformanceSectionAdapter.OnItemTapListener {
            override fun onTap(section: String) {

                // The section is stored before filtering so the response handler for code 200 can
                // reapply it after a reload.
                this@ActivityEditPerformance.section = section
                if (adapterPerform!=null){
                    // An empty section shows every student of the class
                    val list = ArrayList<StudentPerformanceModel>()
                    for (student in mainList){
                        // Matching ignores case, so a tapped "a" selects students whose section is
                        // "A".
                        val condition = if (section.isNotEmpty()) student.section.equals(section, ignoreCase = true) else true
                        if (condition){
                            list.add(student)
                        }
                    }
                    adapterPerform!!.updateList(list)
                }

            }
        })
        section_grid.adapter = sectionAdapter

        class_spin.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 is the prompt, so only real classes trigger a load; the section
                // grid's highlight is reset first, before the new class is loaded.
                if (position!=0){
                    sectionAdapter.resetSelection()
                    if (view!=null){
                        // The class name is read from the selected row's text, which is the same
                        // string the spinner adapter was given.
                        val cls = (view as? TextView)?.text.toString()
                        if (hasInternet(this@ActivityEditPerformance)){
                            loadPerformance(cls)
                        }else{
                            showInternetUnavailable(this@ActivityEditPerformance)
                        }
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }


    }

    private fun loadPerformance(cls : String){
        // Both values are URL-encoded so that spaces or ampersands in a class name cannot break
        // the query string, for example "10 A" becomes "10+A".
        val encodedClass = URLEncoder.encode(cls, "UTF-8")
        val encodedSession = URLEncoder.encode(session, "UTF-8")
        VolleyHandler.addRequestWithoutPostParam(this,
            "http://api.portal.example/api_new/faculty/app-performance-view.php?class=$encodedClass&session=$encodedSession",
            200, VolleyHandler.JSON_OBJECT_REQUEST)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves like back; any other item returns false so default menu
        // handling still runs.
        when {
            item.itemId == android.R.id.home -> onBackPressed()
            else -> return false
        }
        return true
    }


    /**
     * String replies are treated as the outcome of a save, without checking requestCode. Status 1
     * toasts success and reloads the selected class so the new remark appears. Any other status
     * shows a failure toast, and unparsable text shows the JSON error.
     */
    override fun onLegitResponse(response: String, requestCode: Int) {
        showLog(this, response)
        dismissProgressDialog()
        try {
            val jsonobj = JSONObject(response)
            if (jsonobj.optInt("status")==1){
                showShortToast(this,"Performance added successfully")
                if (hasInternet(this)){
                    loadPerformance(class_spin.selectedItem.toString())
                }
            }else{
                showShortToast(this,"Unable to add performance! Please try again later")
            }
        }catch (e : Exception){
            e.printStackTrace()
            showJSONError(this@ActivityEditPerformance)
        }
    }

    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(this, response)
        dismissProgressDialog()
        when(requestCode){
            100 -> {
                try {
                    // A successful reply carries a data object with parallel "class" and "section"
                    // string arrays.
                    if (response.optInt("status")==1){
                        val classList = ArrayList<String>()
                        val sectionList = ArrayList<String>()
                        val jsonData = response.getJSONObject("data")
                        val jClass = jsonData.getJSONArray("class")
                        val jSection = jsonData.getJSONArray("section")
                        for (i in 0 until jClass.length()){
                            classList.add(jClass.getString(i))
                        }
                        for (i in 0 until jSection.length()){
                            sectionList.add(jSection.getString(i))
                        }
                        // The prompt is inserted at index 0 after parsing, so real classes start
                        // at spinner position 1.
                        classList.add(0,"Please select class")
                        class_spin.adapter = BookTypeSpinnerAdapter(this, classList.toTypedArray())
                        // With no sections, both the label and the grid are hidden, and filtering
                        // can happen only through the full list.
                        if (sectionList.isEmpty()){
                            section_txt.visibility = View.GONE
                            section_grid.visibility = View.GONE
                        }else{
                            section_txt.visibility = View.VISIBLE
                            section_grid.visibility = View.VISIBLE
                            sectionAdapter.updateList(sectionList)
                        }
                    }else{
                        // If msg is absent, getString throws, and the catch below shows the JSON
                        // error instead.
                        val msg = response.getString("msg")
                        showShortToast(this,msg)
                    }
                }catch (e : Exception){
                    e.printStackTrace()
                    showJSONError(this@ActivityEditPerformance)
                }
            }
            200 ->{
                try {
                    if (response.optInt("status")==1){
                        // Clearing before parsing makes a reload replace the previous class's
                        // students rather than append to them.
                        mainList.clear()
                        val jData = response.getJSONArray("data")
                        for (i in 0 until jData.length()){
                            val jGroup = jData.getJSONObject(i)
                            val jStudent = jGroup.getJSONObject("student")
                            val jRemark = jGroup.getJSONArray("perfrm_detail")
                            val remarks = ArrayList<String>()
                            // When perfrm_detail is empty, the student is still added, with an
                            // empty remarks list.
                            if (jRemark.length()>0){
                                for (i in 0 until jRemark.length()){
                                    val currentRemark = jRemark.getString(i)
                                    remarks.add(currentRemark)
                                }
                            }
                            val id = jStudent.getString("idno")
                            val name = jStudent.getString("name")
                            val section = jStudent.getString("section")
                            mainList.add(StudentPerformanceModel(id,name,section,remarks))
                            // The adapter receives the growing list on every iteration; the last
                            // call shows the complete class, and a later filtered update can
                            // replace it.
                            adapterPerform?.updateList(mainList)
                        }
                        // after a save the highlighted section stays chosen
                        if (sectionAdapter.selpos >= 0) adapterPerform?.updateList(mainList.filter { it.section.equals(this.section, true) })
                    }else{
                        // On a failure status, both the model list and the adapter are emptied so
                        // students of a previously loaded class do not stay on screen.
                        mainList.clear()
                        adapterPerform?.updateList(ArrayList())
                        val msg = response.getString("msg")
                        showShortToast(this@ActivityEditPerformance,msg)
                    }
                }catch (e : Exception){
                    e.printStackTrace()
                    showJSONError(this@ActivityEditPerformance)
                }
            }
        }
    }

    /**
     * JSON-array replies are not used here and go to the interface's default handling.
     */
    override fun onLegitResponse(response: JSONArray, requestCode: Int) {
        super.onLegitResponse(response, requestCode)
    }

    /**
     * Any network failure, whatever its request code, closes the dialog and shows the generic
     * server error; nothing is retried.
     */
    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        showLog(this, error)
        dismissProgressDialog()
        showServerError(this)
    }

    /**
     * The dialog cannot be cancelled, so the user cannot interact with the screen while a request
     * it covers is pending.
     */
    private fun createProgressDialog(){
        progress = ProgressDialog(this)
        progress.isIndeterminate = true
        progress.setCancelable(false)
        progress.setMessage("Please wait...")
        progress.setTitle("Loading Data")
    }

    private fun dismissProgressDialog(){
        // Dismissal is skipped when the dialog was never created or is not showing, as happens
        // after performance loads started from the spinner, which do not show it.
        if (this::progress.isInitialized&&progress.isShowing){
            progress.dismiss()
        }
    }

}
