/*
 * Lets a teacher enter marks for one class, section and term, then send them to the server. On
 * start it requests the students with their stored marks and the subject list, for the endpoint
 * set chosen by the result pattern. The server responses fill the adapter through the
 * ResponseCallback methods. The adapter's tap and clear callbacks record each edited row in a map
 * keyed by row position. Submitting turns that map into one JSON payload. A single progress dialog
 * is shared by the load and save steps, and every response or error dismisses it.
 */
package com.jalrinix.vip.teacher_module

import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.widget.TextView

import com.amulyakhare.textdrawable.TextDrawable
import com.android.volley.VolleyError
import com.jalrinix.vip.R
import com.jalrinix.vip.model.MarkModel
import com.jalrinix.vip.model.ResultModel
import com.jalrinix.vip.model.StudentModel
import com.jalrinix.vip.model.SubjectModel
import com.jalrinix.vip.teacher_module.adapter.recycler.ResultAdapter
import com.jalrinix.vip.utils.getScaledDimension
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.hideKeyboard
import com.jalrinix.vip.utils.showInternetUnavailable
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showLongToast
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler

import org.json.JSONArray
import org.json.JSONObject

class ActivityMakeResult : AppCompatActivity(), ResponseCallback {

    private var adapter: ResultAdapter? = null
    /**
     * Only values 1 and 2 have behaviour: they pick which load and insert endpoints are used. Any
     * other value loads nothing and submits nothing.
     */
    private var resultPattern: Int = 0
    /**
     * Used in three places: the "/ max" drawable, the adapter, and the max_mark field of the
     * submitted payload. It defaults to 0 when the extra is absent.
     */
    private var maxMark = 0
    private var className = ""
    private var section = ""
    private var term = ""
    /**
     * Shown while loading or saving. It is not cancelable, so only a response or error callback
     * dismissing it frees the screen.
     */
    private var progress : ProgressDialog? = null
    private var session : String? = ""
    private var teacherId : String? = ""
    private var schoolId : String? = ""

    /**
     * Holds every student from the last code 500 response, before the class and section filter is
     * applied.
     */
    private val studentList : MutableList<StudentModel> = ArrayList()
    /**
     * Rebuilt from each code 600 response and handed to the adapter as the subject columns.
     */
    private val subjectList : MutableList<SubjectModel> = ArrayList()
    /**
     * Holds one entry per row with at least one entered mark, keyed by adapter position.
     * LinkedHashMap keeps the payload's students in the order their first mark was entered.
     */
    private val map: MutableMap<Int, ResultModel> = LinkedHashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_make_result)
        setSupportActionBar(findViewById<Toolbar>(R.id.dashboard_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // These extras must be present. A null string extra cannot be stored in these non-null
        // fields and fails at the assignment.
        className = intent.getStringExtra("class")
        section= intent.getStringExtra("section")
        term = intent.getStringExtra("term")
        maxMark = intent.getIntExtra("max_mark",0)
        resultPattern = intent.getIntExtra("result_pattern",0)
        // With class "5", section "A" and term "Final" the title is "5(A)Final". With an empty
        // section it becomes "5-Final".
        if(section.isNotEmpty()){
            findViewById<TextView>(R.id.app_title).text="$className($section)$term"
        }else{
            findViewById<TextView>(R.id.app_title).text="$className-$term"
        }
        progress= ProgressDialog(this)
        progress?.isIndeterminate=true
        progress?.setCancelable(false)
        progress?.setMessage("Please wait...")
        // Missing keys fall back to empty strings, and those empty values are then sent to the
        // server as-is.
        val shared   =   getSharedPreferences("teacher_login", Context.MODE_PRIVATE)
        teacherId   = shared.getString("idno","")
        session   = shared.getString("session", "")
        schoolId   = shared.getString("school_id", "")
        findViewById<RecyclerView>(R.id.rec_make_result).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rec_make_result).layoutManager = LinearLayoutManager(this)

        // Without a connection nothing is requested and no message is shown, so the list stays
        // empty.
        if(hasInternet(this)){
            // Each pattern sends two requests with fixed codes: 500 for students and their
            // existing marks, and 600 for subjects. The responses are matched by code, not by
            // order of arrival.
            if(resultPattern==1){
                progress?.setTitle("Loading Data")
                progress?.show()
                val url = "https://api.schoolhub.example/api_new/faculty/app-exam-marks-view_test.php?class=$className&session=$session&type=$term"
                val params = mutableMapOf("class" to className,"session" to (session ?: ""),"type" to term)
                VolleyHandler.addRequestWithPostParam(this,"https://api.schoolhub.example/api_new/faculty/app-exam-marks-view_test.php",500,params)
                val url2 = "https://api.schoolhub.example/api_new/faculty/app-exam-subject.php?class=$className&session=$session"
                VolleyHandler.addRequestWithoutPostParam(this,url2,600,VolleyHandler.JSON_OBJECT_REQUEST)
            }else if(resultPattern==2){
                progress?.setTitle("Loading Data")
                progress?.show()
                val url = "https://api.schoolhub.example/api_new/faculty/app-exam-view-mp.php?class=$className&section=$section&session=$session&type=$term"
                val params = mutableMapOf("class" to className,"session" to (session ?: ""),"type" to term)
                VolleyHandler.addRequestWithPostParam(this,"https://api.schoolhub.example/api_new/faculty/app-exam-view-mp.php",500,params)
                val url2 = "https://api.schoolhub.example/api_new/faculty/app-exam-mp-subject.php?class=$className&session=$session"
                VolleyHandler.addRequestWithoutPostParam(this,url2,600,VolleyHandler.JSON_OBJECT_REQUEST)
            }
        }
        // Submitting needs a connection and at least one row with a mark. Otherwise a toast
        // explains why nothing happens.
        findViewById<TextView>(R.id.submit_result).setOnClickListener {
           if(hasInternet(this)){
               if(!map.isEmpty()){
                   for (item in map) {
                       val model = item.value
                       showLog(this, model)
                       if(model.markMap.isNotEmpty()) {
                           if (model.markMap.size != subjectList.size) {
                               val name = model.student
                               break
                           }
                       }
                   }
                       hideKeyboard(this)
                       progress?.setTitle("Saving Data")
                       progress?.show()
                       postAPI()
               }else{
                   showLongToast(this,"Please fill student's mark to submit")
               }
           }else{
               showInternetUnavailable(this)
           }
        }
        // Builds a transparent-background text drawable reading "/ 50" when maxMark is 50. Its
        // size comes from a scaled value of 22.5, and the adapter uses it to show the mark ceiling
        // beside inputs.
        val drawableSize = getScaledDimension(this,22.5)
        val textDrawable = TextDrawable.builder().beginConfig()
            .width(drawableSize.toInt())
            .height(drawableSize.toInt())
            .useFont(ResourcesCompat.getFont(this,R.font.oswald_bold)).textColor(Color.BLACK).endConfig()
            .buildRect("/ $maxMark",Color.TRANSPARENT)

        adapter = ResultAdapter(textDrawable,maxMark)
        // Adapter edits arrive here and keep the map in step with what the user has typed.
        adapter?.setOnItemTapListener(object : ResultAdapter.OnItemTapListener{
            override fun onTap(position: Int,model : StudentModel,tag: String, mark: Float) {
                showLog(this@ActivityMakeResult, "on tap" + model)
                // The first mark for a row creates its ResultModel from the student's id and name.
                // Later marks for the same subject tag overwrite the earlier value, so each
                // subject appears once per student.
                if(map.containsKey(position)){
                    map.getValue(position).markMap[tag]= mark
                }else{
                    map[position] = ResultModel(model.id,model.name, hashMapOf(tag to mark))
                }
            }
            // Expects the row to already have an entry, since getValue throws for a missing key.
            // Removing the last subject drops the row, so empty students are never submitted.
            override fun onClearValue(position: Int,tag: String){
                map.getValue(position).markMap.remove(tag)
                if(map.getValue(position).markMap.isEmpty())
                    map.remove(position)
            }
        })
        findViewById<RecyclerView>(R.id.rec_make_result).adapter=adapter
    }

    /**
     * Serializes the map into one JSON object. It holds session, school_id, class, type and
     * max_mark, plus a student_mark array. For a row with Math at 45.0 the entry is {"id_no":
     * admNo, "sub_mark": [{"subject": "Math", "obtain": 45.0}]}.
     */
    private fun postAPI(){
        val json = JSONObject()
        json.put("session",session)
        json.put("school_id",schoolId)
        json.put("class", className)
        json.put("type",term)
        json.put("max_mark",maxMark)

        val jsonArray = JSONArray()
        for (item in map) {
            val model = item.value
            val jsonObject = JSONObject()
            jsonObject.put("id_no",model.admNo)
            val markJsonArray =JSONArray()
            for(mark in model.markMap){
                val markJSON = JSONObject()
                markJSON.put("subject",mark.key)
                markJSON.put("obtain",mark.value)
                markJsonArray.put(markJSON)
            }
            jsonObject.put("sub_mark", markJsonArray)
            jsonArray.put(jsonObject)
        }
        json.put("student_mark",jsonArray)
        // Both patterns send the whole payload as a single "json" form field under request code
        // 700. Its reply is handled by the String callback.
        showLog(this, json)
        if(resultPattern==1) {
            val params = mutableMapOf("json" to json.toString())
            VolleyHandler.addRequestWithPostParam(this, "https://api.schoolhub.example/api_new/faculty/app-exam-marks-insert.php", 700, params)
        }else if(resultPattern==2){
            val params = mutableMapOf("json" to json.toString())
            VolleyHandler.addRequestWithPostParam(this, "https://api.schoolhub.example/api_new/faculty/app-marks-insert-mp.php", 700, params)
        }
    }


    /**
     * Handles String responses. Code 700 is a save reply, and codes 500 and 600 are parsed the
     * same way as in the JSONObject overload. Any missing key or malformed JSON lands in the
     * single catch and shows a JSON error.
     */
    override fun onLegitResponse(response: String, requestCode: Int) {

        showLog(this, response)
        if (progress != null)
            if (progress!!.isShowing)
                progress!!.dismiss()
        try {
            if(requestCode==700){
                val res = JSONObject(response)
                // The status is checked, but the server's msg is shown as a toast in both
                // outcomes.
                if (res.optInt("status") == 1) {
                    showShortToast( this, res.getString("msg"))
                } else {
                    showShortToast(this, res.getString("msg"))
                }
            }else {
                val res = JSONObject(response)
                when (requestCode){
                    500->{
                        if (res.optInt("status") == 1) {
                            // Clearing first keeps a repeated load from duplicating students.
                            studentList.clear()
                            val data = res.getJSONObject("data")
                            val studentArray : JSONArray = data.getJSONArray("student")
                            var studentObj: JSONObject
                            var size = studentArray.length()
                            for (i in 0 until size) {
                                studentObj = studentArray.getJSONObject(i)
                                studentList.add(
                                    StudentModel(
                                        studentObj.getString("idno"),
                                        studentObj.getString("admissionno"),
                                        studentObj.getString("name"),
                                        studentObj.getString("fname"),
                                        studentObj.getString("fincome"),
                                        studentObj.getString("class"),
                                        studentObj.getString("section"),
                                        studentObj.getString("mobile")
                                    )
                                )
                            }
                            // Maps each student's idno to its stored subject marks, with obtain
                            // kept as a string. If two records share an idno, the later one
                            // replaces the earlier.
                            val marksMap : MutableMap<String,ArrayList<MarkModel>> = HashMap()
                            val jsonArray = data.getJSONArray("mark_record")
                            var recordObj: JSONObject
                            size = jsonArray.length()
                            for (i in 0 until size) {
                                recordObj = jsonArray.getJSONObject(i)
                                showLog(this,recordObj)
                                val jArray = recordObj.getJSONArray("sub_marks")
                                val markList = ArrayList<MarkModel>()
                                var jsonObject : JSONObject

                                for(j in 0 until jArray.length()) {
                                   jsonObject= jArray.getJSONObject(j)
                                    markList.add(
                                        MarkModel(
                                            jsonObject.getString("subject"),
                                            jsonObject.getString("obtain")
                                        )
                                    )
                                }
                                // Only sub_marks is read from each record, and it is indexed by
                                // idno alone.
                                marksMap[recordObj.getString("idno")]=markList
                            }

                            // Keeps students whose class matches, ignoring case. An empty section
                            // keeps every section of that class; otherwise the section must match
                            // too, so "a" matches "A".
                            val sendList = studentList.filter { it.className.equals(className,ignoreCase = true) }.filter { section.isEmpty() || it.section.equals(section,ignoreCase = true) }

                            // The adapter gets the filtered rows plus the stored marks so it can
                            // prefill inputs. studentList itself stays unfiltered.
                            adapter?.updateList(sendList,marksMap)
                        } else {
                            showShortToast(this, res.getString("msg"))
                        }
                    }
                    600->{
                        if (res.optInt("status") == 1) {
                            subjectList.clear()
                            val jArray = res.getJSONArray("data")
                            for (i in 0 until jArray.length()) {
                                // The subject id is the array index as text, so the second subject
                                // gets "1". The subject name comes from the array element.
                                subjectList.add(SubjectModel(i.toString(),className,jArray.getString(i)))
                            }
                            // Subjects and students arrive in separate responses, and the adapter
                            // receives each as it arrives.
                            adapter?.updateSubject(subjectList)
                        } else {
                            showShortToast(this, res.getString("msg"))
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showJSONError(this)
        }

    }



    /**
     * Handles JSONObject responses. Each code has its own try, so a parse failure in one does not
     * affect the other. Code 700 has no branch here, so a save reply arriving in this form only
     * dismisses the dialog.
     */
    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(this, response)
        if (progress != null)
            if (progress!!.isShowing)
                progress!!.dismiss()
        when (requestCode) {
            500 -> {
                try {
                    if (response.optInt("status") == 1) {
                        studentList.clear()
                        val data = response.getJSONObject("data")
                        val studentArray : JSONArray = data.getJSONArray("student")
                        var studentObj: JSONObject
                        var size = studentArray.length()
                        for (i in 0 until size) {
                            studentObj = studentArray.getJSONObject(i)
                            studentList.add(
                                StudentModel(
                                    studentObj.getString("idno"),
                                    studentObj.getString("admissionno"),
                                    studentObj.getString("name"),
                                    studentObj.getString("fname"),
                                    studentObj.getString("fincome"),
                                    studentObj.getString("class"),
                                    studentObj.getString("section"),
                                    studentObj.getString("mobile")
                                )
                            )
                        }
                        val marksMap : MutableMap<String,ArrayList<MarkModel>> = HashMap()
                        val jsonArray = data.getJSONArray("mark_record")
                        var recordObj: JSONObject
                        size = jsonArray.length()
                        for (i in 0 until size) {
                            recordObj = jsonArray.getJSONObject(i)
                            showLog(this,recordObj)
                            val jArray = recordObj.getJSONArray("sub_marks")
                            val markList = ArrayList<MarkModel>()
                            var jsonObject : JSONObject

                            for(j in 0 until jArray.length()) {
                                jsonObject= jArray.getJSONObject(j)
                                markList.add(
                                    MarkModel(
                                        jsonObject.getString("subject"),
                                        jsonObject.getString("obtain")
                                    )
                                )
                            }
                            marksMap[recordObj.getString("idno")]=markList
                        }

                        // Same class and section filter as the String path, so both response forms
                        // show identical rows.
                        val sendList = studentList.filter { it.className.equals(className,ignoreCase = true) }.filter { section.isEmpty() || it.section.equals(section,ignoreCase = true) }

                        adapter?.updateList(sendList,marksMap)
                    } else {
                        showShortToast(this, response.getString("msg"))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    showJSONError(this)
                }
            }
            600 ->{
                try {
                    if (response.optInt("status") == 1) {
                        subjectList.clear()
                        val jArray = response.getJSONArray("data")
                        for (i in 0 until jArray.length()) {
                            // Same index-as-id rule as the String path.
                            subjectList.add(SubjectModel(i.toString(),className,jArray.getString(i)))
                        }
                        adapter?.updateSubject(subjectList)
                    } else {
                        showShortToast(this, response.getString("msg"))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    showJSONError(this)
                }
            }
        }
    }


    /**
     * Every request code ends here on failure. The same generic server error is shown whether a
     * load or a save failed, and any marks already entered stay in the map.
     */
    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        if (progress != null)
            if (progress!!.isShowing)
                progress!!.dismiss()
        showLog(this, error)
        showServerError(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves like the back button. Any other item is left unhandled by
        // returning false.
        if(item.itemId== android.R.id.home){
            onBackPressed()
            return true
        }
        return false
    }
}
