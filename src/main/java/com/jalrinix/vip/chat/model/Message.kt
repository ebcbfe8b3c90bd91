package com.jalrinix.vip.chat.model

import com.stfalcon.chatkit.commons.models.IMessage
import com.stfalcon.chatkit.commons.models.IUser

import java.util.Date

/**
 * ChatKit message of the dialogs list; it is dated when it is made.
 */
class Message(private val id: String, private val user: User, private val text: String) : IMessage {
    private val createdAt = Date()

    override fun getId(): String {
        return id
    }

    override fun getText(): String {
        return text
    }

    override fun getUser(): IUser {
        return user
    }

    override fun getCreatedAt(): Date {
        return createdAt
    }
}
