// Stand-in for the ChatKit library (com.stfalcon.chatkit), own code written from the app's callers.
package com.stfalcon.chatkit.messages

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

/**
 * A text field with a Send button. Send hands the typed text to the InputListener; when the
 * listener accepts it (returns true) the field is cleared.
 */
class MessageInput @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val input = EditText(context)
    private val send = Button(context)
    private var inputListener: InputListener? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        input.hint = "Enter a message"
        addView(input, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        send.text = "Send"
        addView(send, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        send.setOnClickListener {
            if (inputListener?.onSubmit(input.text) == true)
                input.setText("")
        }
    }

    fun setInputListener(listener: InputListener) {
        inputListener = listener
    }

    interface InputListener {
        fun onSubmit(input: CharSequence?): Boolean
    }
}
