// Stand-in for the ChatKit library (com.stfalcon.chatkit), own code written from the app's callers.
package com.stfalcon.chatkit.commons.models

/**
 * A chat participant: chat.Author and chat.model.User implement it.
 */
interface IUser {
    fun getId(): String

    fun getName(): String

    fun getAvatar(): String
}
