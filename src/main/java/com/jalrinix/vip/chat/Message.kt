/*
 * Immutable chat message that exposes its id, creation time, text and Author to chatkit through
 * IMessage; getUser returns the Author as an IUser.
 */
package com.jalrinix.vip.chat

import com.stfalcon.chatkit.commons.models.IMessage
import com.stfalcon.chatkit.commons.models.IUser

import java.util.Date

class Message(private val id: String, private val timeStamp: Date, private val author: Author, private val msg: String) : IMessage {

    override fun getId(): String {
        return id
    }

    override fun getCreatedAt(): Date {
        return timeStamp
    }

    override fun getUser(): IUser {
        return author
    }

    override fun getText(): String {
        return msg
    }
}
