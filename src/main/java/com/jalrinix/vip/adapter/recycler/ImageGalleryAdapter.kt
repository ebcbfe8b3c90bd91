/*
 * Shows gallery entries in one of two modes chosen by flag. With flag 1, each row shows the
 * entry's name, its image is loaded with Glide, and a tap passes the flag and image URL to the
 * listener. Any other flag shows numbered sub-event placeholders with a fixed drawable and no tap
 * handling.
 */
package com.jalrinix.vip.adapter.recycler

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.jalrinix.vip.R
import com.jalrinix.vip.model.GalleryModel
import kotlinx.android.synthetic.main.adapter_gallery_image.view.*

class ImageGalleryAdapter(private val flag: Int,private val list:ArrayList<GalleryModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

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

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class Item(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindDataView(model:GalleryModel) {
            // flag is fixed for the adapter's lifetime, so every row takes the same branch.
            if (flag == 1) {
                itemView.tx.text = model.name
                // centerInside fits the image inside the view without cropping, scaling it down
                // only when it is larger.
                Glide.with(itemView.context)
                        .load(model.image)
                        .centerInside()
                        .into(itemView.rx)

                itemView.setOnClickListener{
                    // Does nothing if no listener has been set.
                    onItemTapListener?.onTap(flag,model.image)
                }
            }else {
                // position here is the holder's own position, so the first row reads "Sub Event-
                // 1" and the fifth reads "Sub Event- 5".
                itemView.tx.text = "Sub Event- ${position + 1}"
                itemView.rx.setImageResource(R.drawable.sub_event)
            }
        }

    }

    fun setOnItemTapListener(listener: OnItemTapListener) {
        this.onItemTapListener = listener
    }

    interface OnItemTapListener {
        fun onTap(opt:Int,imgURL:String)
    }
}
