/*
 * acceptInviteCode calls onInviteAccepted only when the server accepted the code; otherwise it
 * passes the error.
 */
package io.jallavik.sdk.callbacks

import io.jallavik.sdk.errors.JallavikThrowable

interface AcceptInviteListener {
    fun onInviteAccepted()
    fun onInviteAcceptError(error: JallavikThrowable)
}
