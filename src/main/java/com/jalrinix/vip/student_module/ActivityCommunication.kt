/*
 * Lists the class teacher and the subject teachers for the stored class and session as entries in
 * a chatkit dialog list. onCreate sets up the toolbar and, when online, sends one JSON object
 * request with code 100. The JSONObject callback turns each teacher into a Dialog through
 * dialogReturn and getDialog, then initAdapter binds the list. Tapping any entry opens
 * DefaultMessagesActivity.
 */
package com.jalrinix.vip.student_module

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView

import com.android.volley.VolleyError
import com.bumptech.glide.Glide
import com.jalrinix.vip.R
import com.jalrinix.vip.chat.DefaultMessagesActivity
import com.jalrinix.vip.chat.Dialog
import com.jalrinix.vip.chat.model.Message
import com.jalrinix.vip.chat.model.User
import com.jalrinix.vip.model.ClassTeacherModel
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.showInternetUnavailable
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler
import com.stfalcon.chatkit.commons.ImageLoader
import com.stfalcon.chatkit.dialogs.DialogsList
import com.stfalcon.chatkit.dialogs.DialogsListAdapter

import java.util.Calendar
import java.util.Date

import org.json.JSONArray
import org.json.JSONObject

class ActivityCommunication : AppCompatActivity(), ResponseCallback {
    override fun onLegitResponse(response: String, requestCode: Int) {
        super.onLegitResponse(response, requestCode)
    }

    override fun onLegitResponse(response: JSONArray, requestCode: Int) {
        super.onLegitResponse(response, requestCode)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_communication)

        val toolbar = findViewById<Toolbar>(R.id.dashboard_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<TextView>(R.id.app_title).text = "Communication"

        // Class and session come from the "login" preferences and default to empty strings when
        // they are not stored.
        val preferences = getSharedPreferences("login", Context.MODE_PRIVATE)
        val studentClass = preferences.getString("class", "")
        val studentSession = preferences.getString("session", "")
        if (hasInternet(this))
            VolleyHandler.addRequestWithoutPostParam(this, "http://school.example/api_new/student/app-class-teacher-view.php?class=$studentClass&session=$studentSession", 100, VolleyHandler.JSON_OBJECT_REQUEST)
        else
            showInternetUnavailable(this)
    }

    /**
     * A new adapter is built for every successful reply and replaces any earlier one on the list
     * view. Avatars load through Glide, which falls back to teach_zzz when a load fails.
     */
    private fun initAdapter(list: ArrayList<Dialog>) {
        val dialogsListAdapter = DialogsListAdapter<Dialog>(object : ImageLoader {
            override fun loadImage(imageView: ImageView?, url: String?, payload: Any?) {
                Glide.with(this@ActivityCommunication).load(url).error(
                        R.drawable.teach_zzz
                ).into(imageView)
            }
        })
        dialogsListAdapter.setItems(list)
        dialogsListAdapter.setOnDialogClickListener(object : DialogsListAdapter.OnDialogClickListener<Dialog> {
            override fun onDialogClick(item: Dialog?) {
                // Every entry starts the same activity with an intent that carries no extras.
                this@ActivityCommunication.startActivity(Intent(this@ActivityCommunication, DefaultMessagesActivity::class.java))
            }
        })
        findViewById<DialogsList>(R.id.dialogsList)
                .setAdapter(dialogsListAdapter)
    }

    override fun onLegitResponse(response: JSONObject, requestCode: Int) {
        showLog(this, response)
        try {
            // A missing "status" reads as 0 through optInt, so the message branch runs. There, a
            // missing "msg" throws and is reported as a JSON error.
            if (response.optInt("status") == 1) {

                val list: ArrayList<Dialog> = ArrayList()
                val classTeacherList: ArrayList<ClassTeacherModel> = ArrayList()
                val data = response.getJSONObject("data")
                val classTeacher = data.getJSONObject("class_teacher")
                // The class teacher always comes first with index 0 and an empty subject. Subject
                // teachers follow with indexes 1 to n, so each dialog id is distinct.
                classTeacherList.add(0, ClassTeacherModel(classTeacher.getString("name"), classTeacher.getString("photo"), ""))


                list.add(dialogReturn(0, ClassTeacherModel(classTeacher.getString("name"), classTeacher.getString("photo"), "")))
                val subjectTeacher = data.getJSONArray("subject_teacher")
                for (i in 0 until subjectTeacher.length()) {
                    val obj = subjectTeacher.getJSONObject(i)
                    classTeacherList.add(ClassTeacherModel(obj.getString("name"), obj.getString("photo"), obj.getString("subject")))
                    list.add(dialogReturn(i + 1, ClassTeacherModel(obj.getString("name"), obj.getString("photo"), obj.getString("subject"))))
                }
                initAdapter(list)
            } else {
                val msg = response.getString("msg")
                showShortToast(this, msg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showJSONError(this)
        }
    }

    override fun onErrorResponse(error: VolleyError, requestCode: Int) {
        showLog(this, error)
        showServerError(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return false
    }

    /**
     * Back-dates the entry by index squared minutes from now. Index 0 is now, 1 is one minute ago
     * and 3 is nine minutes ago, so entries lower in the list look older.
     */
    fun dialogReturn(index: Int, model: ClassTeacherModel): Dialog {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.MINUTE, -(index * index))

        val createdAt = calendar.time
        return getDialog(index, createdAt, model)
    }

    /**
     * Builds twelve entries, indexes 0 to 11, with empty teacher models and the same index-squared
     * timing, so the oldest is 121 minutes back.
     */
    fun getDialogs(): ArrayList<Dialog> {
        val list = ArrayList<Dialog>()

        for (i in 0..11) {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.MINUTE, -(i * i))

            val createdAt = calendar.time

            list.add(getDialog(i, createdAt, ClassTeacherModel("", "", "")))
        }

        return list
    }

    /**
     * The dialog id and the message and user ids come from i. The photo URL is the server host
     * followed by model.img, and the same name and URL go on both the dialog and the last
     * message's user. The user list is passed empty, and the last message has fixed text and a
     * final argument of 5.
     */
    fun getDialog(i: Int, lastMessageCreatedAt: Date, model: ClassTeacherModel): Dialog {
        val users = ArrayList<User>()

        return Dialog(
                "dialog_$i",
                model.teacherName,
                "http://school.example/${model.img}",
                users,

                Message("msg_$i",
                        User(
                                "user_$i",
                                model.teacherName,
                                "http://school.example/${model.img}",
                                true
                        ),
                        "test_123"
                ), 5
        )
    }
}
