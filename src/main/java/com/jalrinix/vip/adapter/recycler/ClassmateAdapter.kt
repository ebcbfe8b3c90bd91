/*
 * Lists classmates as rows of name, section and a circular photo, bound straight from the list
 * passed in at construction. Each position has its own view type and an id equal to the position.
 */
package com.jalrinix.vip.adapter.recycler

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.mikhaellopez.circularimageview.CircularImageView
import com.jalrinix.vip.R
import com.jalrinix.vip.model.ClassmateModelNew
import java.text.SimpleDateFormat
import java.util.Locale

class ClassmateAdapter(
    private val list: List<ClassmateModelNew>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onItemTapListener: OnItemTapListener? = null
    private val bdayDateFormat = SimpleDateFormat("MMMM dd", Locale.ROOT)

    interface OnItemTapListener {
        fun onTap()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_classmate, parent, false)
        return Item(view)
    }

    /**
     * A failure while casting or binding is printed, and the row is left as far as it had been
     * bound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        try {
            val item = holder as Item
            item.bindData(list[position])
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int = list.size

    fun setOnItemTapListener(listener: OnItemTapListener) {
        onItemTapListener = listener
    }

    /**
     * Ids are positions, so they name list slots rather than particular classmates.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Returning the position as the type stops holders from being shared between rows at different
     * positions, so each row keeps its own holder.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    private inner class Item(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(model: ClassmateModelNew) {
            itemView.findViewById<TextView>(R.id.tv_student_name).apply {
                text = model.name
            }

            itemView.findViewById<TextView>(R.id.tv_section).apply {
                text = "Section-" + model.section
            }

            // The image path is appended to a fixed server base; when the load fails, the no_image
            // drawable is shown, scaled to fit inside the view without cropping.
            Glide.with(itemView.context)
                .load("http://school.example/" + model.imgURL)
                .centerInside()
                .error(R.drawable.no_image)
                .into(itemView.findViewById<CircularImageView>(R.id.img))

        }
    }

}
