/*
 * Holds one ChatKit conversation for the dialogs list. Every getter returns the value given to the
 * constructor. The only field that can change is lastMessage, through setLastMessage.
 */
package com.jalrinix.vip.chat

import com.jalrinix.vip.chat.model.Message
import com.jalrinix.vip.chat.model.User
import com.stfalcon.chatkit.commons.models.IDialog
import com.stfalcon.chatkit.commons.models.IUser

/**
 * ChatKit dialog: one conversation of the dialogs list, with its last message and unread count.
 */
class Dialog(
    private val id: String,
    private val dialogName: String,
    private val dialogPhoto: String,
    private val users: ArrayList<User>,
    private var lastMessage: Message,
    private val unreadCount: Int
) : IDialog<Message> {

    override fun getId(): String {
        return id
    }

    override fun getDialogPhoto(): String {
        return dialogPhoto
    }

    override fun getDialogName(): String {
        return dialogName
    }

    /**
     * Returns the same list that was passed in, not a copy, so later changes to that list show
     * here.
     */
    override fun getUsers(): List<IUser> {
        return users
    }

    override fun getLastMessage(): Message {
        return lastMessage
    }

    override fun setLastMessage(message: Message) {
        lastMessage = message
    }

    /**
     * Fixed at construction; setting a new last message does not change it.
     */
    override fun getUnreadCount(): Int {
        return unreadCount
    }
}
