/*
 * The first getContentIfNotHandled call returns the value and later calls return null; peekContent
 * always returns it.
 */
package com.qaptive.base.models

/**
 * A value for the view that is handed out once.
 */
class Event<out T>(private val content: T) {
    private var handled = false

    fun getContentIfNotHandled(): T? = if (handled) null else content.also { handled = true }

    fun peekContent(): T = content
}
