// Stand-in for the ChatKit library (com.stfalcon.chatkit), own code written from the app's callers.
package com.stfalcon.chatkit.commons.models

/**
 * One conversation in a DialogsList: chat.Dialog implements it.
 */
interface IDialog<MESSAGE : IMessage> {
    fun getId(): String

    fun getDialogPhoto(): String

    fun getDialogName(): String

    fun getUsers(): List<IUser>

    fun getLastMessage(): MESSAGE

    fun setLastMessage(message: MESSAGE)

    fun getUnreadCount(): Int
}
