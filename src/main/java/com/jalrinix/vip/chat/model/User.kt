package com.jalrinix.vip.chat.model

import com.stfalcon.chatkit.commons.models.IUser

/**
 * ChatKit user of the dialogs list, with whether it is online; every field is fixed at
 * construction.
 */
class User(private val id: String, private val name: String, private val avatar: String, val online: Boolean) : IUser {
    override fun getId(): String {
        return id
    }

    override fun getName(): String {
        return name
    }

    override fun getAvatar(): String {
        return avatar
    }
}
