// Stand-in for the ChatKit library (com.stfalcon.chatkit), own code written from the app's callers.
package com.stfalcon.chatkit.messages

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.stfalcon.chatkit.commons.models.IMessage
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Holds the messages newest first. A message whose user id is senderId is the user's own and
 * sits on the right; the others sit on the left under their author's name.
 */
class MessagesListAdapter<MESSAGE : IMessage>(private val senderId: String) :
    RecyclerView.Adapter<MessagesListAdapter.MessageViewHolder>() {

    private val items = ArrayList<MESSAGE>()
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    private var recyclerView: RecyclerView? = null

    /**
     * Adds a message as the newest one; with scroll the list moves to show it.
     */
    fun addToStart(message: MESSAGE, scroll: Boolean) {
        // Only the message is inserted here. ChatKit's own adapter also inserts a date header item
        // when the new message falls on another day than the current newest one. In this stub,
        // every position therefore holds a message, and the view type is only ever outgoing or
        // incoming.
        items.add(0, message)
        notifyItemInserted(0)
        if (scroll)
            recyclerView?.scrollToPosition(0)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    override fun getItemViewType(position: Int): Int {
        return if (items[position].getUser().getId() == senderId) OUTGOING else INCOMING
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val context = parent.context
        val density = context.resources.displayMetrics.density
        val padding = (8 * density).toInt()

        val row = LinearLayout(context)
        row.orientation = LinearLayout.VERTICAL
        row.gravity = if (viewType == OUTGOING) Gravity.END else Gravity.START
        row.setPadding(padding, padding / 2, padding, padding / 2)
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val author = TextView(context)
        author.textSize = 12f
        author.setTextColor(Color.parseColor("#616161"))
        author.visibility = if (viewType == OUTGOING) View.GONE else View.VISIBLE
        row.addView(author)

        val bubble = GradientDrawable()
        bubble.cornerRadius = 12 * density
        bubble.setColor(Color.parseColor(if (viewType == OUTGOING) "#C5CAE9" else "#EEEEEE"))
        val text = TextView(context)
        text.textSize = 15f
        text.setTextColor(Color.parseColor("#212121"))
        text.background = bubble
        text.setPadding(padding * 3 / 2, padding, padding * 3 / 2, padding)
        row.addView(text)

        val time = TextView(context)
        time.textSize = 11f
        time.setTextColor(Color.parseColor("#757575"))
        row.addView(time)

        return MessageViewHolder(row, author, text, time)
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val message = items[position]
        holder.author.text = message.getUser().getName()
        holder.text.text = message.getText()
        holder.time.text = timeFormat.format(message.getCreatedAt())
    }

    override fun getItemCount(): Int = items.size

    class MessageViewHolder(itemView: View, val author: TextView, val text: TextView, val time: TextView) :
        RecyclerView.ViewHolder(itemView)

    companion object {
        private const val OUTGOING = 1
        private const val INCOMING = 2
    }
}
