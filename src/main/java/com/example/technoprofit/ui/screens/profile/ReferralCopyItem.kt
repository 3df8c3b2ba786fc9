/*
 * Shows the referral card as a lazy-list item, and tapping it copies the user's referral code to
 * the system clipboard. The view model then receives a localized success message to display.
 */
package com.example.technoprofit.ui.screens.profile

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.example.technoprofit.R
import com.example.technoprofit.data.model.UserData

internal class ReferralCopyItem(
    private val user: UserData,
    private val context: Context,
    private val viewModel: ProfileViewModel,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // stringResource is composable, so the text is resolved here and captured, because it
        // cannot be called inside the click lambda.
        val copySuccessMessage = stringResource(R.string.copy_success)
        // A change to any of the four keys rebuilds the lambda, so it never copies an outdated
        // code or message.
        val copyReferralToClipboard = remember(context, user, viewModel, copySuccessMessage) {
            {
                // The clipboard service is looked up on every click, not held across compositions.
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("Referral Code", user.referralCode)
                clipboard.setPrimaryClip(clip)
                // The message is set only after the clip is placed.
                viewModel.setMessage(copySuccessMessage)
            }
        }
        ReferralCard(user.referralCode, copyReferralToClipboard)
    }
}
