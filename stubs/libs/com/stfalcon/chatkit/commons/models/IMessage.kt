// Stand-in for the ChatKit library (com.stfalcon.chatkit), own code written from the app's callers.
package com.stfalcon.chatkit.commons.models

import java.util.Date

/**
 * One chat message: chat.Message and chat.model.Message implement it.
 */
interface IMessage {
    fun getId(): String

    fun getText(): String

    fun getUser(): IUser

    fun getCreatedAt(): Date
}
