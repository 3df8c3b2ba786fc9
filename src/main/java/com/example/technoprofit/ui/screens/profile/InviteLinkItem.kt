/*
 * Shares an invite link as a lazy-list item. When the button is pressed, it builds a message with
 * the user's referral code and a link carrying that code, then opens the system share chooser.
 */
package com.example.technoprofit.ui.screens.profile

import android.content.Context
import android.content.Intent

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.example.technoprofit.data.model.UserData

internal class InviteLinkItem(
    private val user: UserData,
    private val context: Context,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val shareInviteLink = remember(user, context) {
            {
                val baseUrl = "https://app-host.example/app"
                // The code is added as the ref query parameter, so a code ABC123 produces the base
                // URL followed by ?ref=ABC123.
                val deepLink = "$baseUrl?ref=${user.referralCode}"
                val shareMessage =
                    "جرّب إشارات وتحليلات Demo Signals 📈\n" +
                        "سجّل بكود الدعوة ${user.referralCode} وخود تجربة VIP مجانية:\n" +
                        deepLink

                // ACTION_SEND with a text/plain type matches any app that accepts shared text.
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, shareMessage)
                }
                // Wrapping the intent in a chooser makes the system ask which app to use on every
                // share.
                context.startActivity(Intent.createChooser(intent, "شارك رابط الدعوة"))
            }
        }
        InviteLinkButton(shareInviteLink)
    }
}
