/*
 * Holds a group menu entry's name and a mutable new-entry flag.
 */
package com.zalravex.onta.android.model

data class GroupMenuModel(
    val name: String,
    var isNew: Boolean = false
)
