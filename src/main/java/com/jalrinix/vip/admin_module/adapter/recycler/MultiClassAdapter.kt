/*
 * Lists classes as checkboxes whose state lives in each MultiClassModel's isSelected, so a
 * recycled row shows the stored state. A check change writes back to the model, schedules a redraw
 * of that row, and reports the row index, class name and new state to the listener. updateData
 * replaces the whole list in place.
 */
package com.jalrinix.vip.admin_module.adapter.recycler

import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import com.jalrinix.vip.R
import com.jalrinix.vip.model.MultiClassModel

class MultiClassAdapter(val list: ArrayList<MultiClassModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  private var onItemTapListener: OnItemTapListener? = null

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val view = LayoutInflater.from(parent.context)
      .inflate(R.layout.adapter_multi_class, parent, false)
    // The font is set once per created view, not on every bind.
    view.findViewById<CheckBox>(R.id.cb_class).typeface =
      ResourcesCompat.getFont(view.context, R.font.proxima_nova_regular)
    return Item(view)
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    (holder as Item).bindData(position)
  }

  override fun getItemCount(): Int {
    return list.size
  }

  fun setOnItemTapListener(listener: OnItemTapListener) {
    onItemTapListener = listener
  }

  interface OnItemTapListener {
    fun onTap(position: Int, str: String, isCheck: Boolean)
  }

  inner class Item(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindData(pos: Int) {
      itemView.findViewById<CheckBox>(R.id.cb_class).text = list[pos].className
      itemView.findViewById<CheckBox>(R.id.cb_class).isChecked = list[pos].isSelected
      itemView.findViewById<CheckBox>(R.id.cb_class)
        .setOnCheckedChangeListener { compoundButton, isChecked ->
          list[pos].isSelected = isChecked

          // posted rather than called directly from inside the listener
          compoundButton.post { notifyItemChanged(pos) }

          onItemTapListener?.onTap(pos, list[pos].className, isChecked)
        }
    }
  }

  /**
   * The constructor's list object is cleared and refilled rather than replaced, so any outside
   * reference to it sees the new contents.
   */
  fun updateData(newList: ArrayList<MultiClassModel>) {
    list.clear()
    list.addAll(newList)
    notifyDataSetChanged()
  }

  override fun getItemId(position: Int): Long {
    return position.toLong()
  }

  override fun getItemViewType(position: Int): Int {
    return position
  }
}
