/*
 * States of an email confirmation, parsed from strings by exact constant name.
 */
package com.tordabex.model

enum class EmailConfirmationState {
    WAIT_CONFIRM, CONFIRMED, CANCELLED
}
