/*
 * Holds one server message; its buttons list defaults to empty.
 */
package uz.hyperteo.local.ar.ui

data class ServerMessageItem(
    val id: Int,
    val title: String,
    val message: String,
    val date: String,
    val priority: String,
    val buttons: List<MessageButton> = emptyList()
)
