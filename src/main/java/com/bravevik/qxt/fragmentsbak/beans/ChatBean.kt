/*
 * Immutable value pairing a chat id with a card pair string, where equality and hashing compare
 * both fields.
 */
package com.bravevik.qxt.fragmentsbak.beans

data class ChatBean (
    val chatId: String,
    val cardPair: String
)
