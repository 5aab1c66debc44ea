/*
 * Every field is a mutable var that starts null except the two dismiss flags, which start true, so
 * a new Message has no texts or actions until they are set.
 */
package com.qaptive.base.models

/**
 * A dialog for the view: texts as resource ids (message may be given as text instead), buttons with
 * their actions, and whether the user may dismiss it.
 */
class Message {
    var titleRes: Int? = null
    var messageRes: Int? = null
    var message: String? = null
    var positiveButtonRes: Int? = null
    var positiveAction: (() -> Unit)? = null
    var negativeButtonRes: Int? = null
    var negativeAction: (() -> Unit)? = null
    var canDismiss = true
    var cancelOnTouchOutside = true
}
