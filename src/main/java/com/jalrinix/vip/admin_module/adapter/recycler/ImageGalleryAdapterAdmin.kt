/*
 * Shows gallery rows in one of two modes chosen by flag. When flag is 1, each row loads a remote
 * image with Glide and reports taps with the full image address. Otherwise, each row is a numbered
 * sub-event placeholder with a fixed drawable. Taps before setOnItemTapListener is called are
 * dropped.
 */
package com.jalrinix.vip.admin_module.adapter.recycler

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.jalrinix.vip.R
import com.jalrinix.vip.model.ImageGalleryModel

/**
 * flag is fixed at construction, so one adapter instance never mixes the two row modes.
 */
class ImageGalleryAdapterAdmin(val flag: Int, private val list: ArrayList<ImageGalleryModel>) :
  RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  private var onItemTapListener: OnItemTapListener? = null

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val view = LayoutInflater.from(parent.context)
      .inflate(R.layout.adapter_gallery_image, parent, false)
    return Item(view)
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    (holder as Item).bindDataView(list[position])
  }

  override fun getItemCount(): Int {
    return list.size
  }

  fun setOnItemTapListener(listener: OnItemTapListener) {
    onItemTapListener = listener
  }

  interface OnItemTapListener {
    fun onTap(opt: Int, imgURL: String)
  }

  inner class Item(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindDataView(model: ImageGalleryModel) {

      if (flag == 1) {

        val imgURL = "http://vip.app-host.example/" + model.img
        Glide
          .with(itemView.context)
          .load(imgURL)
          .centerInside()
          .error(R.drawable.no_image)
          .into(itemView.findViewById<ImageView>(R.id.rx))

        itemView.setOnClickListener { onItemTapListener?.onTap(flag, imgURL) }

      } else {

        // Numbering is 1-based from the holder's position, so the first row reads Sub Event- 1;
        // this branch never reads the model.
        itemView.findViewById<TextView>(R.id.tx).text = "Sub Event- ${position + 1}"
        itemView.findViewById<ImageView>(R.id.rx).setImageResource(R.drawable.sub_event)
      }
    }
  }

  override fun getItemId(position: Int): Long {
    return position.toLong()
  }

  /**
   * Returning the position makes every row its own view type, so RecyclerView only reuses a holder
   * for the same position.
   */
  override fun getItemViewType(position: Int): Int {
    return position
  }
}
