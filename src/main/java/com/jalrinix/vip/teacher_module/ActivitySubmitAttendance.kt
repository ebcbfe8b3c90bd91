/*
 * Lets a teacher mark attendance for one class, an optional section and a date, post it, and
 * optionally send parents a message. onCreate reads the intent extras and stored login values,
 * then starts the student-list request (code 100) and the settings request (code 2500). Every
 * reply comes back through the ResponseCallback methods, which branch on the request code. Row
 * toggles from StudentAdapter fill two id sets and two model maps, which the submit button turns
 * into one JSON post (code 200). A successful submit can queue one message request per student
 * with a phone number, counted in pendingSms, and the screen closes once that count returns to
 * zero or when nothing was queued.
 */
package com.jalrinix.vip.teacher_module

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.MenuItem

import com.android.volley.VolleyError
import com.jalrinix.vip.R
import com.jalrinix.vip.model.StudentModel
import com.jalrinix.vip.teacher_module.adapter.recycler.StudentAdapter
import com.jalrinix.vip.utils.SERVER_DATE_FORMAT
import com.jalrinix.vip.utils.hasInternet
import com.jalrinix.vip.utils.makeSMSAbsent
import com.jalrinix.vip.utils.makeSMSPresent
import com.jalrinix.vip.utils.showJSONError
import com.jalrinix.vip.utils.showLog
import com.jalrinix.vip.utils.showServerError
import com.jalrinix.vip.utils.showShortToast
import com.jalrinix.vip.utils.networking.ResponseCallback
import com.jalrinix.vip.utils.networking.VolleyHandler

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.android.synthetic.main.activity_submit_attendance.*

import org.json.JSONArray
import org.json.JSONObject

@Suppress("NAME_SHADOWING")
class ActivitySubmitAttendance : AppCompatActivity(), ResponseCallback {
	internal var adapter: StudentAdapter? = null
	private lateinit var intentModel: IntentModel
	/**
	 * Set from the settings reply, where 1 enables present or absent messages; both stay 0 if that
	 * reply never arrives, so no messages are queued.
	 */
	private var isSMSAllowedPre: Int = 0
	private var isSMSAllowedAbs: Int = 0
	private var progress: ProgressDialog? = null
	private var submitProgress: ProgressDialog? = null
	/**
	 * Ids ticked absent, kept in tick order and sent as the idno array; absentMap holds the same
	 * keys with their models for the absent messages.
	 */
	private val absentIds = LinkedHashSet<String>()
	/**
	 * Ids whose row was unchecked, sent as delete_entry; deleteMap mirrors them with models for
	 * the present messages.
	 */
	private val deleteSet = HashSet<String>()
	val titleDateFormat = SimpleDateFormat("dd-MM-yy", Locale.ROOT)
	private val absentMap = HashMap<String, StudentModel>()
	private val deleteMap = HashMap<String, StudentModel>()
	/**
	 * Message requests still waiting for a reply or an error; the screen finishes when this drops
	 * back to zero.
	 */
	private val pendingSms = AtomicInteger(0)
	private var addedBy: String = ""
	private var session: String = ""
	private var schoolID: String = ""

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_submit_attendance)
		setSupportActionBar(dashboard_toolbar)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.setDisplayShowHomeEnabled(true)
		supportActionBar?.setDisplayShowTitleEnabled(false)
		// Each extra must be present, because a missing one fails at this non-null assignment.
		val className: String = intent.getStringExtra("class")
		val section: String = intent.getStringExtra("section")
		val date: String = intent.getStringExtra("date")
		intentModel = IntentModel(className, section, date)
		// For class 5 and section A the title is the date reformatted as dd-MM-yy followed by
		// (5-A); with no section it ends in (5).
		val header = if (intentModel.section.isNotEmpty() && !intentModel.section.isBlank()) {
			"${titleDateFormat.format(SERVER_DATE_FORMAT.parse(intentModel.date))}(${intentModel.className}-${intentModel.section})"
		} else {
			"${titleDateFormat.format(SERVER_DATE_FORMAT.parse(intentModel.date))}(${intentModel.className})"
		}
		app_title.text = header
		createProgressDialog()
		createSubmitProgressDialog()

		rec_submit_att.setHasFixedSize(true)
		rec_submit_att.layoutManager = LinearLayoutManager(this)
		// Starts empty and is filled only by the code 100 reply.
		adapter = StudentAdapter(ArrayList())
		adapter?.setOnItemTapListener(object : StudentAdapter.OnItemTapListener {
			// An unchecked row is queued for deletion; checking it again takes it back out, so
			// toggling twice leaves no change.
			override fun onEntryUpdate(model: StudentModel, isChecked: Boolean) {
				if (isChecked) {
					deleteSet.remove(model.id)
					deleteMap.remove(model.id)
				} else {
					deleteSet.add(model.id)
					deleteMap[model.id] = model
				}
			}

			// Keeps absentIds and absentMap in step, so every submitted absent id has a model for
			// its message.
			override fun onAbsentSelected(model: StudentModel, isChecked: Boolean) {
				if (isChecked) {
					absentIds.add(model.id)
					absentMap[model.id] = model
				} else {
					absentIds.remove(model.id)
					absentMap.remove(model.id)
				}
			}
		})

		// Missing preference keys give empty strings, which are then sent as they are.
		val teacherSP = getSharedPreferences("teacher_login", Context.MODE_PRIVATE)
		session = teacherSP.getString("session", "")
		schoolID = teacherSP.getString("school_id", "")
		addedBy = teacherSP.getString("idno", "")

		rec_submit_att.adapter = adapter
		val studentUrl = "http://vip.school-portal.example/api_new/faculty/app-student-list.php?session=$session&date=${intentModel.date}"
		showLog(this, studentUrl)
		// Without a connection no request is made and the list stays empty.
		if (hasInternet(this)) {
			progress?.show()
			VolleyHandler.addRequestWithoutPostParam(this, studentUrl, 100, VolleyHandler.JSON_OBJECT_REQUEST)
		}

		search_box.addTextChangedListener(AttendanceSearchWatcher(this))
		submit_button.setOnClickListener {
			// A submit needs at least one absent tick or one unchecked row.
			if (absentIds.isEmpty() && deleteSet.isEmpty()) {
				showShortToast(this, "Please select at least one student to submit attendance")
			} else {
				val obj = JSONObject()
				obj.put("idno", JSONArray(absentIds))
				// delete_entry is an id array, or the number 0 when nothing is queued for
				// deletion.
				if (deleteSet.isNotEmpty()) {
					obj.put("delete_entry", JSONArray(deleteSet))
				} else {
					obj.put("delete_entry", 0)
				}
				obj.put("session", session)
				obj.put("school_id", schoolID)
				obj.put("date", intentModel.date)
				// The whole payload travels as a single form field named json.
				val map = LinkedHashMap<String, String>()
				map["json"] = obj.toString()
				showLog(this, obj.toString())
				submitProgress?.show()
				val insertURL = "http://vip.school-portal.example/api_new/faculty/app-teacher-attendance-insert.php"
				VolleyHandler.addRequestWithPostParam(this, insertURL, 200, map)
			}
		}
		// If submit happens before this reply arrives, both message flags are still 0 and no
		// messages go out.
		if (hasInternet(this)) {
			val url = "http://vip.school-portal.example/api_new/app-info.php?token_data=YOUR_TOKEN_DATA"
			VolleyHandler.addRequestWithoutPostParam(this, url, 2500, VolleyHandler.JSON_OBJECT_REQUEST)
		}
	}

	/**
	 * Array replies are not used here and go to the interface's default handling.
	 */
	override fun onLegitResponse(response: JSONArray, requestCode: Int) {
		super.onLegitResponse(response, requestCode)
	}

	/**
	 * Sends one absent message per absentee with a non-blank phone, with codes counting up from
	 * 6000; three absentees, one without a phone, give codes 6000 and 6001 and raise pendingSms by
	 * 2.
	 */
	private fun sendSMSAbsentNew() {
		var smsRequestCode = 6000
		for ((_, model) in absentMap) {
			if (model.phone.isNotEmpty() && !model.phone.isBlank()) {
				val str = makeSMSAbsent(model.fatherName, model.name, model.className,
					model.section, intentModel.date, resources.getString(R.string.app_name))
				val obj = JSONObject()
				obj.put("mobile", model.phone)
				obj.put("str", str)
				obj.put("session", session)
				obj.put("page", "Android/Teacher/SubmitAttendance/Absent")
				obj.put("school_id", schoolID)
				obj.put("Added_by", addedBy)
				showLog(this, obj)
				val map = HashMap<String, String>()
				map["json"] = obj.toString()
				VolleyHandler.addRequestWithPostParam(this, "https://vip.school-portal.example/api_new/app_message.php", smsRequestCode++, map)
				pendingSms.incrementAndGet()
			}
		}
	}

	/**
	 * Codes start at 25000, which also passes the requestCode >= 6000 checks, so present replies
	 * share the absent reply handling.
	 */
	private fun sendSMSPresentNew() {
		var smsRequestCode = 25000
		for ((_, model) in deleteMap) {
			if (model.phone.isNotEmpty() && !model.phone.isBlank()) {
				val str = makeSMSPresent(model.fatherName, model.name, model.className,
					model.section, intentModel.date, resources.getString(R.string.app_name))
				val obj = JSONObject()
				obj.put("mobile", model.phone)
				obj.put("str", str)
				obj.put("session", session)
				obj.put("page", "Android/Teacher/SubmitAttendance/Present")
				obj.put("school_id", schoolID)
				obj.put("Added_by", addedBy)
				showLog(this, obj)
				val map = HashMap<String, String>()
				map["json"] = obj.toString()
				VolleyHandler.addRequestWithPostParam(this, "https://vip.school-portal.example/api_new/app_message.php", smsRequestCode++, map)
				pendingSms.incrementAndGet()
			}
		}
	}

	/**
	 * String replies are either the submit result (code 200) or a message result (any code from
	 * 6000 up).
	 */
	override fun onLegitResponse(response: String, requestCode: Int) {
		showLog(this, response)
		try {
			if (requestCode == 200) {
				val res = JSONObject(response)
				if (res.optInt("status") == 1) {
					showShortToast(this, res.getString("data"))
					// Messages are queued only after the server reports status 1, present ones
					// before absent ones.
					if (isSMSAllowedPre == 1) {
						sendSMSPresentNew()
					}
					if (isSMSAllowedAbs == 1) {
						sendSMSAbsentNew()
					}
					// Nothing queued: no SMS response will arrive to close the screen
					if (pendingSms.get() == 0) {
						dismissSubmitProgressDialog()
						finish()
					}
				} else {
					// On a refused submit the screen stays open with the selections intact, so it
					// can be submitted again.
					dismissSubmitProgressDialog()
					showShortToast(this, res.getString("msg"))
				}
			} else if (requestCode >= 6000) {
				showLog(this, "$requestCode<->$response")
				// Only the last outstanding message reply closes the screen.
				if (pendingSms.decrementAndGet() == 0) {
					dismissSubmitProgressDialog()
					finish()
				}
			}
		} catch (e: Exception) {
			// A reply that cannot be parsed closes the submit dialog but leaves the screen open.
			e.printStackTrace()
			dismissSubmitProgressDialog()
			showJSONError(this)
		}

	}

	override fun onLegitResponse(response: JSONObject, requestCode: Int) {
		showLog(this, response)
		// Runs for both code 100 and code 2500 replies, so whichever arrives first closes the
		// loading dialog.
		dismissProgressDialog()
		try {
			when (requestCode) {
				100 -> {
					if (response.optInt("status") == 1) {
						val data = response.getJSONObject("data")
						val studentList = ArrayList<StudentModel>()
						val studentArray = data.getJSONArray("student")
						for (i in 0 until studentArray.length()) {
							val obj = studentArray.getJSONObject(i)
							val id = obj.getString("idno")
							val admissionNo = obj.getString("admissionno")
							val name = obj.getString("name")
							val fatherName = obj.getString("fname")
							val rollNumber = obj.getString("fincome")
							val className = obj.getString("class")
							val section = obj.getString("section")
							val phoneNumber = obj.getString("mobile")
							studentList.add(StudentModel(id, admissionNo, name, fatherName, rollNumber,
								className, section, phoneNumber))
						}
						// att_status is optional; without it no student starts out marked absent.
						val absentList = ArrayList<String>()
						val attArray = data.optJSONArray("att_status")
						if (attArray != null) {
							for (i in 0 until attArray.length()) {
								val obj = attArray.getJSONObject(i)
								val idno = obj.getString("idno")
								absentList.add(idno)
							}
						}

						// Class names match ignoring case, so v matches V; an empty section keeps
						// students from every section.
						val filterList = studentList
							.filter { it.className.equals(intentModel.className, true) }
							.filter {
								if (intentModel.section.isEmpty()) {
									return@filter true
								} else {
									return@filter it.section.equals(intentModel.section, true)
								}
							}
						adapter?.updateAdapter(filterList, absentList)
					} else {
						showShortToast(this, response.getString("msg"))
					}
				}
				2500 -> {
					if (response.optInt("status") == 1) {
						// Missing keys throw here and are reported through the catch below,
						// leaving the flags unchanged.
						val jObjData = response.getJSONObject("data")
						val jObjStatus = jObjData.getJSONObject("status-info")
						isSMSAllowedPre = jObjStatus.getInt("att_pre_status")
						isSMSAllowedAbs = jObjStatus.getInt("att_abs_status")
					}
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
			showJSONError(this)
		}
	}

	override fun onErrorResponse(error: VolleyError, requestCode: Int) {
		// Both dialogs close whatever request failed.
		dismissProgressDialog()
		dismissSubmitProgressDialog()
		showServerError(this)
		// A failed message counts as finished, so one error cannot keep the screen open.
		if (requestCode >= 6000 && pendingSms.decrementAndGet() == 0) finish()
		showLog(this, "$error/-----$requestCode")
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// The toolbar up arrow behaves like the back button.
		if (item.itemId == android.R.id.home) {
			onBackPressed()
			return true
		}
		return item.itemId == R.id.action_sort
	}

	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		menuInflater.inflate(R.menu.sort_student, menu)
		return true
	}

	// ------------------------------------------- Data Class[es] ----------------------------------------------- //
	private data class IntentModel(
		val className: String,
		val section: String,
		val date: String
	)

	/**
	 * Not cancelable, so only dismissProgressDialog closes it.
	 */
	private fun createProgressDialog() {
		progress = ProgressDialog(this)
		progress?.isIndeterminate = true
		progress?.setCancelable(false)
		progress?.setMessage("Please wait...")
		progress?.setTitle("Loading Data")
	}

	private fun dismissProgressDialog() {
		// Checks isShowing first, so calling it when the dialog is already closed does nothing.
		if (progress != null && progress!!.isShowing) {
			progress?.dismiss()
		}
	}

	/**
	 * A separate dialog covers the submit and message phase, staying up until pendingSms reaches
	 * zero or an error closes it.
	 */
	private fun createSubmitProgressDialog() {
		submitProgress = ProgressDialog(this)
		submitProgress?.isIndeterminate = true
		submitProgress?.setCancelable(false)
		submitProgress?.setMessage("Please wait...")
		submitProgress?.setTitle("Loading Data")
	}

	private fun dismissSubmitProgressDialog() {
		if (submitProgress != null && submitProgress!!.isShowing) {
			submitProgress?.dismiss()
		}
	}
}
