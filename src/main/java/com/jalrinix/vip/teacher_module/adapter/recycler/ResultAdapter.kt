/*
 * Shows one row per student with up to nine mark fields, one per subject, and collects the marks a
 * teacher types into them. updateSubject fills the subject list, which decides how many fields and
 * which of the three field rows each student row shows; updateList supplies the students and their
 * saved marks and wipes any typed edits. bindData fills each field from typed edits in
 * hashMarkState first, then from the saved marks in map, then "0", and tags the field with its
 * subject name. A MarkWatcher on each field checks typed values against maxNum, records them in
 * hashMarkState and passes them on to the OnItemTapListener.
 */
package com.jalrinix.vip.teacher_module.adapter.recycler

import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import com.amulyakhare.textdrawable.TextDrawable
import com.jalrinix.vip.R
import com.jalrinix.vip.model.MarkModel
import com.jalrinix.vip.model.StudentModel
import com.jalrinix.vip.model.SubjectModel
import com.jalrinix.vip.utils.showShortToast
import kotlinx.android.synthetic.main.adapter_make_result.view.*

class ResultAdapter(private val textDrawable: TextDrawable, private val maxNum: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Receives mark edits from MarkWatcher. onTap gets the row position, the bound student, the
    // subject tag and the parsed value once it passes the maxNum check. onClearValue gets the
    // position and subject when a field is emptied, including when the adapter itself empties an
    // over-limit entry.
    interface OnItemTapListener {
        /**
         * mark is the typed text parsed as a Float, so "45" arrives as 45.0, and a value above
         * maxNum is never passed here.
         */
        fun onTap(position: Int, model: StudentModel, tag: String, mark: Float)
        fun onClearValue(position: Int, tag: String)
    }

    // Optional. While it is null, edits are still kept in hashMarkState but nothing is told about
    // them.
    private var onItemTapListener: OnItemTapListener? = null
    // Students in display order. The list index is also the adapter position, the item id and the
    // view type.
    private val list = ArrayList<StudentModel>()
    // Subjects in field order: subjectList[i] feeds field subject_(i+1), and the list size picks
    // the branch taken in bindData.
    private val subjectList = ArrayList<SubjectModel>()

    // studentID-> subject mark model
    val map = HashMap<String, ArrayList<MarkModel>>()

    // Typed text keyed by "<position>_<subject>", e.g. "2_Maths" -> "45". It wins over map when a
    // row is bound, and an empty string stored here keeps a cleared field empty instead of falling
    // back to the saved mark or "0". Keys use the row position rather than the student id, which
    // is why updateList clears this map.
    val hashMarkState = HashMap<String, String>()

    // each mark field's current watcher, removed when the row is bound again
    private val watchers = HashMap<EditText, TextWatcher>()

    // Inflates the row and puts the same textDrawable on the end (right) side of all nine mark
    // fields. Nothing here depends on the position; binding does the rest.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_make_result, parent, false)
        view.subject_1.setCompoundDrawablesWithIntrinsicBounds(null, null, textDrawable, null)

        view.subject_2.setCompoundDrawablesWithIntrinsicBounds(null, null, textDrawable, null)

        view.subject_3.setCompoundDrawablesWithIntrinsicBounds(null, null, textDrawable, null)

        view.subject_4.setCompoundDrawablesWithIntrinsicBounds(null, null, textDrawable, null)

        view.subject_5.setCompoundDrawablesWithIntrinsicBounds(null, null, textDrawable, null)

        view.subject_6.setCompoundDrawablesWithIntrinsicBounds(null, null, textDrawable, null)

        view.subject_7.setCompoundDrawablesWithIntrinsicBounds(null, null, textDrawable, null)

        view.subject_8.setCompoundDrawablesWithIntrinsicBounds(null, null, textDrawable, null)

        view.subject_9.setCompoundDrawablesWithIntrinsicBounds(null, null, textDrawable, null)

        // Every holder is an Item, which onBindViewHolder relies on when it casts.
        return Item(view)
    }

    // Delegates to Item.bindData. Any exception thrown while binding is printed and swallowed, so
    // a failure leaves that row partly bound instead of stopping the list.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        try {
            val item = holder as Item
            item.bindData(list[position], position)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // The row count is the student count alone; subjects add fields to a row, not rows.
    override fun getItemCount(): Int {
        return list.size
    }

    // The id is just the position, so it identifies a slot in the list rather than a particular
    // student.
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // Returning the position gives every row its own view type. RecyclerView then only reuses a
    // holder at the same position, and onCreateViewHolder runs once for each position that gets
    // shown.
    override fun getItemViewType(position: Int): Int {
        return position
    }

    // Replaces any earlier listener; only one is held at a time.
    fun setOnItemTapListener(listener: OnItemTapListener) {
        onItemTapListener = listener
    }

    // Holder for one student row. Being inner, it reads the adapter's subjectList, map and
    // hashMarkState directly.
    inner class Item(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Runs on every bind. It first swaps in fresh watchers on all nine fields, then sets the
         * labels, then shows, labels, tags and fills only as many fields as there are subjects.
         * The watchers are attached before setText, so the fills pass through them, but
         * MarkWatcher ignores changes on fields that lack focus.
         */
        fun bindData(model: StudentModel, pos: Int) {

            // Each new MarkWatcher detaches the one it replaces on the same field in its init
            // block, so a field keeps one watcher however often the row is rebound. The new
            // watcher captures this bind's model and pos.
            itemView.subject_1.addTextChangedListener(
                MarkWatcher(
                    itemView.subject_1,
                    model,
                    pos
                )
            )
            itemView.subject_2.addTextChangedListener(
                MarkWatcher(
                    itemView.subject_2,
                    model,
                    pos
                )
            )
            itemView.subject_3.addTextChangedListener(
                MarkWatcher(
                    itemView.subject_3,
                    model,
                    pos
                )
            )
            itemView.subject_4.addTextChangedListener(
                MarkWatcher(
                    itemView.subject_4,
                    model,
                    pos
                )
            )
            itemView.subject_5.addTextChangedListener(
                MarkWatcher(
                    itemView.subject_5,
                    model,
                    pos
                )
            )
            itemView.subject_6.addTextChangedListener(
                MarkWatcher(
                    itemView.subject_6,
                    model,
                    pos
                )
            )
            itemView.subject_7.addTextChangedListener(
                MarkWatcher(
                    itemView.subject_7,
                    model,
                    pos
                )
            )
            itemView.subject_8.addTextChangedListener(
                MarkWatcher(
                    itemView.subject_8,
                    model,
                    pos
                )
            )
            itemView.subject_9.addTextChangedListener(
                MarkWatcher(
                    itemView.subject_9,
                    model,
                    pos
                )
            )

            // Each label pairs a fixed prefix with a model field exactly as written here: tv_adm
            // gets the Name text and tv_roll_number gets the Adm No text.
            itemView.tv_adm.text = "Name-${model.name}"
            itemView.tv_student_name.text = "Roll No-${model.rollNumber}"
            itemView.tv_fname.text = "Fname-${model.fatherName}"
            itemView.tv_roll_number.text = "Adm No-${model.admNo}"

            // Number of subjects. It picks how many field rows (three fields each) are shown and
            // how many fields show in the last row.
            val totalSize = subjectList.size

            // subject-> mark
            val subMap = HashMap<String, String>()
            // Builds subject -> obtainedMark from the student's saved marks. When the same subject
            // appears twice, the later entry overwrites the earlier one. A student missing from
            // map leaves subMap empty, so every field falls back to "0" unless hashMarkState has a
            // value.
            if (map.containsKey(model.id)) {
                val list = map[model.id]!!
                val testList = list.map {
                    Pair(
                        it.subject,
                        it.obtainedMark
                    )
                }
                subMap.putAll(testList)
            }

            // 1..3 subjects show the first field row, 4..6 the first two rows, and 7..9 all three.
            // For example, 5 subjects show rows one and two with subject_6 hidden.
            when (totalSize) {
                in 1..3 -> {
                    // sub_row_2 and sub_row_3 are hidden as whole rows, so subject_4 to subject_9
                    // need no change of their own here.
                    itemView.sub_row_1.visibility = View.VISIBLE
                    itemView.sub_row_2.visibility = View.GONE
                    itemView.sub_row_3.visibility = View.GONE

                    when (totalSize) {
                        // One subject: only subject_1 shows.
                        1 -> {
                            itemView.subject_1.visibility = View.VISIBLE
                            itemView.subject_2.visibility = View.GONE
                            itemView.subject_3.visibility = View.GONE

                            // The subject name serves three purposes: it is the field hint, the
                            // field tag (read back by MarkWatcher), and the key into hashMarkState
                            // and subMap.
                            val hint = subjectList[0].subject
                            itemView.TIL_sub_1.hint = hint
                            itemView.subject_1.tag = hint
                            // Value lookup order, e.g. for pos 0 and subject "Maths":
                            // hashMarkState["0_Maths"] if present (even ""), else subMap["Maths"],
                            // else "0".
                            itemView.subject_1.setText(
                                hashMarkState["${pos}_$hint"]
                                    ?: subMap.getOrElse(hint) { "0" })
                        }
                        // Two subjects: the same steps as for one, done for subject_1 and
                        // subject_2.
                        2 -> {

                            itemView.subject_1.visibility = View.VISIBLE
                            itemView.subject_2.visibility = View.VISIBLE
                            itemView.subject_3.visibility = View.GONE

                            itemView.TIL_sub_1.hint = subjectList[0].subject
                            itemView.TIL_sub_2.hint = subjectList[1].subject

                            itemView.subject_1.tag = subjectList[0].subject
                            itemView.subject_2.tag = subjectList[1].subject

                            val mark1 = hashMarkState["${pos}_${subjectList[0].subject}"]
                                ?: subMap.getOrElse(subjectList[0].subject) { "0" }
                            itemView.subject_1.setText(mark1)

                            val mark2 = hashMarkState["${pos}_${subjectList[1].subject}"]
                                ?: subMap.getOrElse(subjectList[1].subject) { "0" }
                            itemView.subject_2.setText(mark2)
                        }
                        // Three subjects fill the whole first row.
                        3 -> {
                            itemView.subject_1.visibility = View.VISIBLE
                            itemView.subject_2.visibility = View.VISIBLE
                            itemView.subject_3.visibility = View.VISIBLE

                            itemView.TIL_sub_1.hint = subjectList[0].subject
                            itemView.TIL_sub_2.hint = subjectList[1].subject
                            itemView.TIL_sub_3.hint = subjectList[2].subject

                            itemView.subject_1.tag = subjectList[0].subject
                            itemView.subject_2.tag = subjectList[1].subject
                            itemView.subject_3.tag = subjectList[2].subject

                            val mark1 = hashMarkState["${pos}_${subjectList[0].subject}"]
                                ?: subMap.getOrElse(subjectList[0].subject) {
                                    "0"
                                }

                            itemView.subject_1.setText(mark1)

                            val mark2 = hashMarkState["${pos}_${subjectList[1].subject}"]
                                ?: subMap.getOrElse(subjectList[1].subject) { "0" }
                            itemView.subject_2.setText(mark2)

                            val mark3 = hashMarkState["${pos}_${subjectList[2].subject}"]
                                ?: subMap.getOrElse(subjectList[2].subject) { "0" }
                            itemView.subject_3.setText(mark3)
                        }
                    }
                }
                in 4..6 -> {
                    // Rows one and two show. Row three, with subject_7 to subject_9, is hidden as
                    // a whole.
                    itemView.sub_row_1.visibility = View.VISIBLE
                    itemView.sub_row_2.visibility = View.VISIBLE
                    itemView.sub_row_3.visibility = View.GONE

                    when (totalSize) {
                        // Four subjects: the first row is full and the second row shows only
                        // subject_4.
                        4 -> {
                            itemView.subject_1.visibility = View.VISIBLE
                            itemView.subject_2.visibility = View.VISIBLE
                            itemView.subject_3.visibility = View.VISIBLE
                            itemView.subject_4.visibility = View.VISIBLE
                            itemView.subject_5.visibility = View.GONE
                            itemView.subject_6.visibility = View.GONE

                            itemView.TIL_sub_1.hint = subjectList[0].subject
                            itemView.TIL_sub_2.hint = subjectList[1].subject
                            itemView.TIL_sub_3.hint = subjectList[2].subject
                            itemView.TIL_sub_4.hint = subjectList[3].subject

                            itemView.subject_1.tag = subjectList[0].subject
                            itemView.subject_2.tag = subjectList[1].subject
                            itemView.subject_3.tag = subjectList[2].subject
                            itemView.subject_4.tag = subjectList[3].subject

                            val mark1 = hashMarkState["${pos}_${subjectList[0].subject}"]
                                ?: subMap.getOrElse(subjectList[0].subject) { "0" }
                            itemView.subject_1.setText(mark1)

                            val mark2 = hashMarkState["${pos}_${subjectList[1].subject}"]
                                ?: subMap.getOrElse(subjectList[1].subject) { "0" }
                            itemView.subject_2.setText(mark2)

                            val mark3 = hashMarkState["${pos}_${subjectList[2].subject}"]
                                ?: subMap.getOrElse(subjectList[2].subject) { "0" }
                            itemView.subject_3.setText(mark3)

                            val mark4 = hashMarkState["${pos}_${subjectList[3].subject}"]
                                ?: subMap.getOrElse(subjectList[3].subject) { "0" }
                            itemView.subject_4.setText(mark4)

                        }
                        // Five subjects leave only subject_6 hidden.
                        5 -> {
                            itemView.subject_1.visibility = View.VISIBLE
                            itemView.subject_2.visibility = View.VISIBLE
                            itemView.subject_3.visibility = View.VISIBLE
                            itemView.subject_4.visibility = View.VISIBLE
                            itemView.subject_5.visibility = View.VISIBLE
                            itemView.subject_6.visibility = View.GONE

                            itemView.TIL_sub_1.hint = subjectList[0].subject
                            itemView.TIL_sub_2.hint = subjectList[1].subject
                            itemView.TIL_sub_3.hint = subjectList[2].subject
                            itemView.TIL_sub_4.hint = subjectList[3].subject
                            itemView.TIL_sub_5.hint = subjectList[4].subject

                            itemView.subject_1.tag = subjectList[0].subject
                            itemView.subject_2.tag = subjectList[1].subject
                            itemView.subject_3.tag = subjectList[2].subject
                            itemView.subject_4.tag = subjectList[3].subject
                            itemView.subject_5.tag = subjectList[4].subject

                            val mark1 = hashMarkState["${pos}_${subjectList[0].subject}"]
                                ?: subMap.getOrElse(subjectList[0].subject) { "0" }
                            itemView.subject_1.setText(mark1)

                            val mark2 = hashMarkState["${pos}_${subjectList[1].subject}"]
                                ?: subMap.getOrElse(subjectList[1].subject) { "0" }
                            itemView.subject_2.setText(mark2)

                            val mark3 = hashMarkState["${pos}_${subjectList[2].subject}"]
                                ?: subMap.getOrElse(subjectList[2].subject) { "0" }
                            itemView.subject_3.setText(mark3)

                            val mark4 = hashMarkState["${pos}_${subjectList[3].subject}"]
                                ?: subMap.getOrElse(subjectList[3].subject) { "0" }
                            itemView.subject_4.setText(mark4)

                            val mark5 = hashMarkState["${pos}_${subjectList[4].subject}"]
                                ?: subMap.getOrElse(subjectList[4].subject) { "0" }
                            itemView.subject_5.setText(mark5)
                        }
                        // Six subjects fill both rows.
                        6 -> {
                            itemView.subject_1.visibility = View.VISIBLE
                            itemView.subject_2.visibility = View.VISIBLE
                            itemView.subject_3.visibility = View.VISIBLE
                            itemView.subject_4.visibility = View.VISIBLE
                            itemView.subject_5.visibility = View.VISIBLE
                            itemView.subject_6.visibility = View.VISIBLE

                            itemView.TIL_sub_1.hint = subjectList[0].subject
                            itemView.TIL_sub_2.hint = subjectList[1].subject
                            itemView.TIL_sub_3.hint = subjectList[2].subject
                            itemView.TIL_sub_4.hint = subjectList[3].subject
                            itemView.TIL_sub_5.hint = subjectList[4].subject
                            itemView.TIL_sub_6.hint = subjectList[5].subject

                            itemView.subject_1.tag = subjectList[0].subject
                            itemView.subject_2.tag = subjectList[1].subject
                            itemView.subject_3.tag = subjectList[2].subject
                            itemView.subject_4.tag = subjectList[3].subject
                            itemView.subject_5.tag = subjectList[4].subject
                            itemView.subject_6.tag = subjectList[5].subject

                            val mark1 = hashMarkState["${pos}_${subjectList[0].subject}"]
                                ?: subMap.getOrElse(subjectList[0].subject) { "0" }
                            itemView.subject_1.setText(mark1)

                            val mark2 = hashMarkState["${pos}_${subjectList[1].subject}"]
                                ?: subMap.getOrElse(subjectList[1].subject) { "0" }
                            itemView.subject_2.setText(mark2)

                            val mark3 = hashMarkState["${pos}_${subjectList[2].subject}"]
                                ?: subMap.getOrElse(subjectList[2].subject) { "0" }
                            itemView.subject_3.setText(mark3)

                            val mark4 = hashMarkState["${pos}_${subjectList[3].subject}"]
                                ?: subMap.getOrElse(subjectList[3].subject) { "0" }
                            itemView.subject_4.setText(mark4)

                            val mark5 = hashMarkState["${pos}_${subjectList[4].subject}"]
                                ?: subMap.getOrElse(subjectList[4].subject) { "0" }
                            itemView.subject_5.setText(mark5)

                            val mark6 = hashMarkState["${pos}_${subjectList[5].subject}"]
                                ?: subMap.getOrElse(subjectList[5].subject) { "0" }
                            itemView.subject_6.setText(mark6)
                        }
                    }
                }
                in 7..9 -> {
                    // All three rows show, and the nested when hides the unused fields in the
                    // third row.
                    itemView.sub_row_1.visibility = View.VISIBLE
                    itemView.sub_row_2.visibility = View.VISIBLE
                    itemView.sub_row_3.visibility = View.VISIBLE

                    when (totalSize) {
                        // Seven subjects: subject_8 and subject_9 are hidden.
                        7 -> {
                            itemView.subject_1.visibility = View.VISIBLE
                            itemView.subject_2.visibility = View.VISIBLE
                            itemView.subject_3.visibility = View.VISIBLE
                            itemView.subject_4.visibility = View.VISIBLE
                            itemView.subject_5.visibility = View.VISIBLE
                            itemView.subject_6.visibility = View.VISIBLE
                            itemView.subject_7.visibility = View.VISIBLE
                            itemView.subject_8.visibility = View.GONE
                            itemView.subject_9.visibility = View.GONE

                            itemView.TIL_sub_1.hint = subjectList[0].subject
                            itemView.TIL_sub_2.hint = subjectList[1].subject
                            itemView.TIL_sub_3.hint = subjectList[2].subject
                            itemView.TIL_sub_4.hint = subjectList[3].subject
                            itemView.TIL_sub_5.hint = subjectList[4].subject
                            itemView.TIL_sub_6.hint = subjectList[5].subject
                            itemView.TIL_sub_7.hint = subjectList[6].subject

                            itemView.subject_1.tag = subjectList[0].subject
                            itemView.subject_2.tag = subjectList[1].subject
                            itemView.subject_3.tag = subjectList[2].subject
                            itemView.subject_4.tag = subjectList[3].subject
                            itemView.subject_5.tag = subjectList[4].subject
                            itemView.subject_6.tag = subjectList[5].subject
                            itemView.subject_7.tag = subjectList[6].subject

                            val mark1 = hashMarkState["${pos}_${subjectList[0].subject}"]
                                ?: subMap.getOrElse(subjectList[0].subject) { "0" }
                            itemView.subject_1.setText(mark1)

                            val mark2 = hashMarkState["${pos}_${subjectList[1].subject}"]
                                ?: subMap.getOrElse(subjectList[1].subject) { "0" }
                            itemView.subject_2.setText(mark2)

                            val mark3 = hashMarkState["${pos}_${subjectList[2].subject}"]
                                ?: subMap.getOrElse(subjectList[2].subject) { "0" }
                            itemView.subject_3.setText(mark3)

                            val mark4 = hashMarkState["${pos}_${subjectList[3].subject}"]
                                ?: subMap.getOrElse(subjectList[3].subject) { "0" }
                            itemView.subject_4.setText(mark4)

                            val mark5 = hashMarkState["${pos}_${subjectList[4].subject}"]
                                ?: subMap.getOrElse(subjectList[4].subject) { "0" }
                            itemView.subject_5.setText(mark5)

                            val mark6 = hashMarkState["${pos}_${subjectList[5].subject}"]
                                ?: subMap.getOrElse(subjectList[5].subject) { "0" }
                            itemView.subject_6.setText(mark6)

                            val mark7 = hashMarkState["${pos}_${subjectList[6].subject}"]
                                ?: subMap.getOrElse(subjectList[6].subject) { "0" }
                            itemView.subject_7.setText(mark7)
                        }
                        // Eight subjects: only subject_9 is hidden.
                        8 -> {
                            itemView.subject_1.visibility = View.VISIBLE
                            itemView.subject_2.visibility = View.VISIBLE
                            itemView.subject_3.visibility = View.VISIBLE
                            itemView.subject_4.visibility = View.VISIBLE
                            itemView.subject_5.visibility = View.VISIBLE
                            itemView.subject_6.visibility = View.VISIBLE
                            itemView.subject_7.visibility = View.VISIBLE
                            itemView.subject_8.visibility = View.VISIBLE
                            itemView.subject_9.visibility = View.GONE

                            itemView.TIL_sub_1.hint = subjectList[0].subject
                            itemView.TIL_sub_2.hint = subjectList[1].subject
                            itemView.TIL_sub_3.hint = subjectList[2].subject
                            itemView.TIL_sub_4.hint = subjectList[3].subject
                            itemView.TIL_sub_5.hint = subjectList[4].subject
                            itemView.TIL_sub_6.hint = subjectList[5].subject
                            itemView.TIL_sub_7.hint = subjectList[6].subject
                            itemView.TIL_sub_8.hint = subjectList[7].subject

                            itemView.subject_1.tag = subjectList[0].subject
                            itemView.subject_2.tag = subjectList[1].subject
                            itemView.subject_3.tag = subjectList[2].subject
                            itemView.subject_4.tag = subjectList[3].subject
                            itemView.subject_5.tag = subjectList[4].subject
                            itemView.subject_6.tag = subjectList[5].subject
                            itemView.subject_7.tag = subjectList[6].subject
                            itemView.subject_8.tag = subjectList[7].subject

                            val mark1 = hashMarkState["${pos}_${subjectList[0].subject}"]
                                ?: subMap.getOrElse(subjectList[0].subject) { "0" }
                            itemView.subject_1.setText(mark1)

                            val mark2 = hashMarkState["${pos}_${subjectList[1].subject}"]
                                ?: subMap.getOrElse(subjectList[1].subject) { "0" }
                            itemView.subject_2.setText(mark2)

                            val mark3 = hashMarkState["${pos}_${subjectList[2].subject}"]
                                ?: subMap.getOrElse(subjectList[2].subject) { "0" }
                            itemView.subject_3.setText(mark3)

                            val mark4 = hashMarkState["${pos}_${subjectList[3].subject}"]
                                ?: subMap.getOrElse(subjectList[3].subject) { "0" }
                            itemView.subject_4.setText(mark4)

                            val mark5 = hashMarkState["${pos}_${subjectList[4].subject}"]
                                ?: subMap.getOrElse(subjectList[4].subject) { "0" }
                            itemView.subject_5.setText(mark5)

                            val mark6 = hashMarkState["${pos}_${subjectList[5].subject}"]
                                ?: subMap.getOrElse(subjectList[5].subject) { "0" }
                            itemView.subject_6.setText(mark6)

                            val mark7 = hashMarkState["${pos}_${subjectList[6].subject}"]
                                ?: subMap.getOrElse(subjectList[6].subject) { "0" }
                            itemView.subject_7.setText(mark7)

                            val mark8 = hashMarkState["${pos}_${subjectList[7].subject}"]
                                ?: subMap.getOrElse(subjectList[7].subject) { "0" }
                            itemView.subject_8.setText(mark8)
                        }
                        // Nine subjects, the most this layout holds: every field is used.
                        9 -> {
                            itemView.subject_1.visibility = View.VISIBLE
                            itemView.subject_2.visibility = View.VISIBLE
                            itemView.subject_3.visibility = View.VISIBLE
                            itemView.subject_4.visibility = View.VISIBLE
                            itemView.subject_5.visibility = View.VISIBLE
                            itemView.subject_6.visibility = View.VISIBLE
                            itemView.subject_7.visibility = View.VISIBLE
                            itemView.subject_8.visibility = View.VISIBLE
                            itemView.subject_9.visibility = View.VISIBLE

                            itemView.TIL_sub_1.hint = subjectList[0].subject
                            itemView.TIL_sub_2.hint = subjectList[1].subject
                            itemView.TIL_sub_3.hint = subjectList[2].subject
                            itemView.TIL_sub_4.hint = subjectList[3].subject
                            itemView.TIL_sub_5.hint = subjectList[4].subject
                            itemView.TIL_sub_6.hint = subjectList[5].subject
                            itemView.TIL_sub_7.hint = subjectList[6].subject
                            itemView.TIL_sub_8.hint = subjectList[7].subject
                            itemView.TIL_sub_9.hint = subjectList[8].subject

                            itemView.subject_1.tag = subjectList[0].subject
                            itemView.subject_2.tag = subjectList[1].subject
                            itemView.subject_3.tag = subjectList[2].subject
                            itemView.subject_4.tag = subjectList[3].subject
                            itemView.subject_5.tag = subjectList[4].subject
                            itemView.subject_6.tag = subjectList[5].subject
                            itemView.subject_7.tag = subjectList[6].subject
                            itemView.subject_8.tag = subjectList[7].subject
                            itemView.subject_9.tag = subjectList[8].subject

                            val mark1 = hashMarkState["${pos}_${subjectList[0].subject}"]
                                ?: subMap.getOrElse(subjectList[0].subject) { "0" }
                            itemView.subject_1.setText(mark1)

                            val mark2 = hashMarkState["${pos}_${subjectList[1].subject}"]
                                ?: subMap.getOrElse(subjectList[1].subject) { "0" }
                            itemView.subject_2.setText(mark2)

                            val mark3 = hashMarkState["${pos}_${subjectList[2].subject}"]
                                ?: subMap.getOrElse(subjectList[2].subject) { "0" }
                            itemView.subject_3.setText(mark3)

                            val mark4 = hashMarkState["${pos}_${subjectList[3].subject}"]
                                ?: subMap.getOrElse(subjectList[3].subject) { "0" }
                            itemView.subject_4.setText(mark4)

                            val mark5 = hashMarkState["${pos}_${subjectList[4].subject}"]
                                ?: subMap.getOrElse(subjectList[4].subject) { "0" }
                            itemView.subject_5.setText(mark5)

                            val mark6 = hashMarkState["${pos}_${subjectList[5].subject}"]
                                ?: subMap.getOrElse(subjectList[5].subject) { "0" }
                            itemView.subject_6.setText(mark6)

                            val mark7 = hashMarkState["${pos}_${subjectList[6].subject}"]
                                ?: subMap.getOrElse(subjectList[6].subject) { "0" }
                            itemView.subject_7.setText(mark7)

                            val mark8 = hashMarkState["${pos}_${subjectList[7].subject}"]
                                ?: subMap.getOrElse(subjectList[7].subject) { "0" }
                            itemView.subject_8.setText(mark8)

                            val mark9 = hashMarkState["${pos}_${subjectList[8].subject}"]
                                ?: subMap.getOrElse(subjectList[8].subject) { "0" }
                            itemView.subject_9.setText(mark9)

                        }
                    }
                }
                else -> {
                    // Zero subjects hide all three rows. More than nine also lands in this branch
                    // but changes nothing, so the row keeps the visibility, hints and tags it had
                    // before.
                    if (totalSize <= 0) {
                        itemView.sub_row_1.visibility = View.GONE
                        itemView.sub_row_2.visibility = View.GONE
                        itemView.sub_row_3.visibility = View.GONE
                    }
                }
            }
        }
    }

    // Watches one mark field for a single bind. position and model are fixed when it is created,
    // so it reports against the row as it was when last bound.
    private inner class MarkWatcher(
        private val et: EditText,
        private val model: StudentModel,
        private val position: Int
    ) : TextWatcher {

        /**
         * HashMap.put returns the watcher this field had before, which is detached at once.
         * Without this, each rebind would add another watcher, and one keystroke would fire one
         * callback per earlier bind with an old model and position.
         */
        init {
            watchers.put(et, this)?.let { et.removeTextChangedListener(it) }
        }

        /**
         * Handles each finished edit, counting only a focused field, which skips text that
         * bindData sets on unfocused fields. A value over maxNum empties the field, which runs
         * this method again with empty text, so "" is recorded and onClearValue is called. Example
         * with maxNum 100: "100" is stored and sent as 100.0; "101" clears the field and shows the
         * toast.
         */
        override fun afterTextChanged(s: Editable?) {
            try {
                if (et.hasFocus() && s != null) {
                    if (s.isNotEmpty()) {
                        // Text that is not a number, such as a lone ".", throws here and ends in
                        // the catch below, leaving hashMarkState and the listener untouched.
                        val num = s.toString().toFloat()
                        if (num > maxNum) {
                            et.setText("")
                            et.context.showShortToast("Max allowed number is $maxNum")
                        } else {
                            // The raw text is stored rather than num, so "07" comes back as "07"
                            // on the next bind.
                            hashMarkState["${position}_${et.tag}"] = s.toString()
                            // onTap runs after the store, so a listener that reads hashMarkState
                            // already sees the new value.
                            onItemTapListener?.onTap(position, model, et.tag.toString(), num)
                        }
                    } else {
                        // An emptied field stores "" rather than removing the key, so the next
                        // bind shows it empty instead of the saved mark or "0".
                        val tag = et.tag
                        hashMarkState["${position}_$tag"] = ""
                        onItemTapListener?.onClearValue(position, tag.toString())
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Only afterTextChanged is used; this callback and onTextChanged do nothing.
         */
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    // Copies the new students and marks into the adapter's own collections. It clears
    // hashMarkState because its keys are row positions that may now hold other students, so every
    // unsaved edit is dropped. notifyDataSetChanged then rebinds all rows.
    fun updateList(newList: List<StudentModel>, newMarkMap: Map<String, ArrayList<MarkModel>>) {
        this.list.clear()
        this.list.addAll(newList)

        this.map.clear()
        this.map.putAll(newMarkMap)

        this.hashMarkState.clear()

        notifyDataSetChanged()
    }

    // Sets the subjects and rebinds every row. hashMarkState is kept, so typed marks stay for
    // subject names that still appear. With an empty list, every field row is hidden.
    fun updateSubject(newList: List<SubjectModel>) {
        this.subjectList.clear()
        this.subjectList.addAll(newList)
        notifyDataSetChanged()
    }

}
