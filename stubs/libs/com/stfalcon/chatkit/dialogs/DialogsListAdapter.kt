// Stand-in for the ChatKit library (com.stfalcon.chatkit), own code written from the app's callers.
package com.stfalcon.chatkit.dialogs

import android.graphics.Color
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.stfalcon.chatkit.commons.ImageLoader
import com.stfalcon.chatkit.commons.models.IDialog

/**
 * Shows each dialog as a row: its photo (loaded through the app's ImageLoader), its name and the
 * text of its last message. Tapping a row hands that dialog to the OnDialogClickListener.
 */
class DialogsListAdapter<DIALOG : IDialog<*>>(private val imageLoader: ImageLoader) :
    RecyclerView.Adapter<DialogsListAdapter.DialogViewHolder>() {

    private val items = ArrayList<DIALOG>()
    private var onDialogClickListener: OnDialogClickListener<DIALOG>? = null

    fun setItems(items: List<DIALOG>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun setOnDialogClickListener(listener: OnDialogClickListener<DIALOG>) {
        onDialogClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DialogViewHolder {
        val context = parent.context
        val density = context.resources.displayMetrics.density
        val padding = (12 * density).toInt()
        val photoSize = (48 * density).toInt()

        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.setPadding(padding, padding, padding, padding)
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val photo = ImageView(context)
        photo.scaleType = ImageView.ScaleType.CENTER_CROP
        row.addView(photo, LinearLayout.LayoutParams(photoSize, photoSize))

        val texts = LinearLayout(context)
        texts.orientation = LinearLayout.VERTICAL
        val textsParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        textsParams.leftMargin = padding
        row.addView(texts, textsParams)

        val name = TextView(context)
        name.textSize = 16f
        name.setTypeface(name.typeface, Typeface.BOLD)
        name.setTextColor(Color.parseColor("#212121"))
        name.setSingleLine(true)
        name.ellipsize = TextUtils.TruncateAt.END
        texts.addView(name)

        val lastMessage = TextView(context)
        lastMessage.textSize = 14f
        lastMessage.setTextColor(Color.parseColor("#616161"))
        lastMessage.setSingleLine(true)
        lastMessage.ellipsize = TextUtils.TruncateAt.END
        texts.addView(lastMessage)

        return DialogViewHolder(row, photo, name, lastMessage)
    }

    /**
     * Each row here shows only the dialog photo, the name and the last message text.
     * getUnreadCount, getUsers and the last message's date are never read. ChatKit's own adapter
     * row also shows the last message's date and an unread-count badge.
     */
    override fun onBindViewHolder(holder: DialogViewHolder, position: Int) {
        val dialog = items[position]
        holder.name.text = dialog.getDialogName()
        holder.lastMessage.text = dialog.getLastMessage().getText()
        imageLoader.loadImage(holder.photo, dialog.getDialogPhoto(), null)
        holder.itemView.setOnClickListener { onDialogClickListener?.onDialogClick(dialog) }
    }

    override fun getItemCount(): Int = items.size

    class DialogViewHolder(itemView: View, val photo: ImageView, val name: TextView, val lastMessage: TextView) :
        RecyclerView.ViewHolder(itemView)

    interface OnDialogClickListener<DIALOG> {
        fun onDialogClick(dialog: DIALOG?)
    }
}
