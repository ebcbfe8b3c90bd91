/*
 * Lets a Kotlin function run as a Runnable, discarding its result.
 */
package com.jalrinix.vip.admin_module

internal class RunnableAdapter(private val function: () -> Any) : Runnable {
    override fun run() {
        function()
    }
}
