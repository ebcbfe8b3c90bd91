/*
 * Immutable chat user that hands its fixed avatar, name and id to chatkit through IUser.
 */
package com.jalrinix.vip.chat

import com.stfalcon.chatkit.commons.models.IUser

class Author(private val avatar: String, private val name: String, private val id: String) : IUser {
    override fun getAvatar(): String {
        return avatar
    }

    override fun getName(): String {
        return name
    }

    override fun getId(): String {
        return id
    }
}
