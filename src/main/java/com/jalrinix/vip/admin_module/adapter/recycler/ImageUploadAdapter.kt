/*
 * Backs an image-picking strip where index 0 of list is an add tile and the remaining entries are
 * image paths loaded with Glide. Tapping the tile asks the listener for a new image, and the host
 * passes the result to updateList. Deleting an image reports its index among images only, then
 * removes it and animates the removal.
 */
package com.jalrinix.vip.admin_module.adapter.recycler

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.jalrinix.vip.R

class ImageUploadAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * The single empty entry stands for the add tile, so getItemCount is one more than the number of
   * images.
   */
  val list = arrayListOf<String>("")
  private var onItemTapListener: OnItemTapListener? = null

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val view = LayoutInflater.from(parent.context)
      .inflate(R.layout.adapter_image_upload_admin, parent, false)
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

    fun onAddImage()
    fun onTap(position: Int)
  }

  inner class Item(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindData(pos: Int) {
      if (pos == 0) {
        itemView.findViewById<RelativeLayout>(R.id.add_pic)
          .setBackgroundResource(R.drawable.rect_box_attendance)
        itemView.findViewById<ImageView>(R.id.img_pic).setImageResource(R.drawable.ic_add_img_40dp)
        itemView.findViewById<ImageView>(R.id.delete).visibility = View.GONE
        itemView.setOnClickListener { onItemTapListener?.onAddImage() }

      } else {
        // Images are requested at 175 by 175 pixels whatever the source size.
        Glide.with(itemView.context).load(list[pos]).override(175, 175)
          .into(itemView.findViewById<ImageView>(R.id.img_pic))
        itemView.findViewById<ImageView>(R.id.delete).setOnClickListener {
          // the bound position goes stale after inserts/removals
          val current = adapterPosition
          if (current != RecyclerView.NO_POSITION) {
            // Subtracting 1 skips the add tile: with list of blank, b, a, deleting a at position 2
            // reports 1. The listener runs before removeAt, so it still sees the old list.
            onItemTapListener?.onTap(current - 1)
            list.removeAt(current)
            notifyItemRemoved(current)
          }
        }
      }
    }
  }

  fun updateList(imagePath: String) {
    // Inserting at 1 keeps the tile first and puts the newest image at the front of the images.
    list.add(1, imagePath)
    notifyItemInserted(1)
  }

  override fun getItemId(position: Int): Long {
    return position.toLong()
  }

  override fun getItemViewType(position: Int): Int {
    return position
  }
}
