/*
 * Checks WalletScreen and TransferScreen against Firebase Database records for a freshly signed-in
 * user. The wallet must show the USD balance and each logged transaction with its sign and
 * currency, or the no-transactions text when there are none. A transfer below the $50 minimum must
 * be refused with a message. A $100 transfer must move money from balance to usdtBalance and log
 * exactly one TRANSFER record. Database and Auth are reset after every test.
 */
package com.example.technoprofit.ui.screens.profile

import android.app.Application
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.example.technoprofit.R
import com.example.technoprofit.data.model.UserData
import com.example.technoprofit.data.model.WalletTransaction
import com.google.firebase.database.FirebaseDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WalletTransferTest {
    @get:Rule val compose = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @After fun reset() = resetStandIns()

    @Test
    fun walletShowsBalancesAndTheLoggedTransactions() {
        val uid = signInWith(UserData(balance = 200.0, usdtBalance = 10.0))
        // The transaction is written straight under wallet_transactions/{uid}/t1, and the wait
        // below looks for its note text.
        FirebaseDatabase.getInstance().getReference("wallet_transactions/$uid/t1")
            .setValue(WalletTransaction("t1", "RECHARGE", 75.0, "USDT", "COMPLETED", 1_000L, "Admin top-up"))

        compose.setContent { WalletScreen({}, {}) }
        compose.waitUntil(5000) { compose.onAllNodesWithText("Admin top-up").fetchSemanticsNodes().isNotEmpty() }
        // The 200.0 balance shows with two decimals and the currency code, and the 75 USDT
        // RECHARGE shows with a plus sign.
        compose.onNodeWithText("200.00 USD").assertExists()
        compose.onNodeWithText("+75.00 USDT").assertExists()
    }

    @Test
    fun walletWithNoTransactionsShowsNone() {
        signInWith(UserData(balance = 200.0))
        compose.setContent { WalletScreen({}, {}) }
        compose.waitUntil(5000) { compose.onAllNodesWithText(app.getString(R.string.no_transactions)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Payeer").assertDoesNotExist()
    }

    @Test
    fun transferBelowFiftyIsRefusedAndAHundredMovesBalancesAndIsLogged() {
        val uid = signInWith(UserData(balance = 200.0, usdtBalance = 10.0))
        compose.setContent { TransferScreen({}) }
        // Typing starts only once the balance label reads 200.00 USD, so the transfer runs against
        // the loaded balance.
        compose.waitUntil(5000) { compose.onAllNodesWithText(app.getString(R.string.balance_label, "200.00", "USD")).fetchSemanticsNodes().isNotEmpty() }
        // The amount is the first editable field on the screen.
        val amountField = compose.onAllNodes(hasSetTextAction()).onFirst()

        amountField.performTextReplacement("40")
        // performSemanticsAction(OnClick) calls the node's click handler directly, without a touch
        // on screen.
        compose.onNodeWithText(app.getString(R.string.transfer)).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitUntil(5000) { compose.onAllNodesWithText("الحد الأدنى للتحويل هو \$50.00").fetchSemanticsNodes().isNotEmpty() }

        amountField.performTextReplacement("100")
        compose.onNodeWithText(app.getString(R.string.transfer)).performSemanticsAction(SemanticsActions.OnClick)
        // Adding hasClickAction to the text match picks the confirm step's button and not some
        // other node showing the same text.
        compose.onNode(hasText(app.getString(R.string.confirm_transfer)) and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()

        val user = node("users/$uid").getValue(UserData::class.java)!!
        // USD falls by the full 100, from 200 to 100, while usdtBalance becomes 10 + 100 − 2 =
        // 108, so the fee comes out of the amount received.
        assertEquals(100.0 to 108.0, user.balance to user.usdtBalance)   // fee 1% + $1 = 2
        val tx = node("wallet_transactions/$uid").children.single().getValue(WalletTransaction::class.java)!!
        // The log records the gross 100, not the 98 that arrives after the fee.
        assertEquals("TRANSFER" to 100.0, tx.type to tx.amount)
    }
}
