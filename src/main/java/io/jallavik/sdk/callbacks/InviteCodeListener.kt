/*
 * createInviteCode sends a non-empty invite code here, or the error.
 */
package io.jallavik.sdk.callbacks

import io.jallavik.sdk.errors.JallavikThrowable

interface InviteCodeListener {
    fun onInviteCodeCreated(code: String)
    fun onInviteCodeError(error: JallavikThrowable)
}
