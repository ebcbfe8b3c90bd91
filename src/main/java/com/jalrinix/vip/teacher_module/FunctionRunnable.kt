/*
 * Wraps a Kotlin function as a Runnable, discarding its return value.
 */
package com.jalrinix.vip.teacher_module

internal class FunctionRunnable(private val function:()->Any?):Runnable{
    override fun run() {
        function()
    }
}
