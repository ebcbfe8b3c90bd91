/*
 * Chat screen with a toolbar that has an up arrow and a fixed "Messages" title. The sender is
 * built from the "login" preferences, and a ChatKit MessagesListAdapter is fed from the
 * MessageInput, so every non-blank submission becomes a new message at the top of the list.
 * Messages exist only in this adapter; nothing here sends or stores them, so they last only as
 * long as the activity.
 */
package com.jalrinix.vip.chat

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.widget.TextView

import com.jalrinix.vip.R
import com.stfalcon.chatkit.messages.MessageInput
import com.stfalcon.chatkit.messages.MessagesList
import com.stfalcon.chatkit.messages.MessagesListAdapter

import java.util.Date

/**
 * Chat screen opened from a teacher in Communication: each message the student sends from the
 * input is added to the list as the student's own.
 */
class DefaultMessagesActivity : AppCompatActivity() {

    /**
     * Counts accepted submissions to give each message a distinct id ("msg_1", "msg_2", …); it
     * restarts at 0 when the activity is recreated.
     */
    private var messageCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_default_messages)

        setSupportActionBar(findViewById<Toolbar>(R.id.dashboard_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<TextView>(R.id.app_title).text = "Messages"

        val preferences = getSharedPreferences("login", Context.MODE_PRIVATE)
        // Missing name or idno is read as an empty string, so Author always gets non-null values.
        val author = Author("", preferences.getString("name", "") ?: "", preferences.getString("idno", "") ?: "")

        // ChatKit draws messages whose author id equals this sender id as outgoing, so every
        // message added here shows as the user's own.
        val adapter = MessagesListAdapter<Message>(author.getId())
        findViewById<MessagesList>(R.id.messagesList).setAdapter(adapter)

        findViewById<MessageInput>(R.id.input).setInputListener(object : MessageInput.InputListener {
            override fun onSubmit(input: CharSequence?): Boolean {
                val text = input?.toString()?.trim() ?: ""
                // Returning false adds nothing for blank or whitespace-only text and tells ChatKit
                // not to clear the input.
                if (text.isEmpty())
                    return false
                messageCount++
                adapter.addToStart(Message("msg_$messageCount", Date(), author, text), true)
                return true
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow acts like the back button; any other item is left unhandled.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return false
    }
}
