/*
 * Drives whole-app sign-up, log-in, password reset, email verification, onboarding, profile
 * editing, password change, account deletion and log-out through MainActivity under Robolectric.
 * Each test seeds an account with AppHost.signIn, usually signs out again, and launches the
 * activity, optionally on a route. It then types into and clicks nodes found by their visible
 * text. Results are checked in three places: the auth instance's current user and sent emails,
 * database paths read through value(), and the text on screen. AppHost.reset runs before every
 * test, so no account or database node carries over between tests.
 */
package com.example.technoprofit.ui.screens.auth

import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import com.example.technoprofit.ui.screens.ai.act
import com.example.technoprofit.ui.screens.ai.waitFor
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.technoprofit.MainActivity
import com.example.technoprofit.R
import com.example.technoprofit.stubs.AppHost
import com.example.technoprofit.stubs.AppHost.done
import com.example.technoprofit.ui.screens.onboarding.OnboardingPrefs
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AuthJobsTest {
    /**
     * An empty compose rule sets no content itself, so each test starts its UI by launching
     * MainActivity through ActivityScenario.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A getter rather than a stored value, so each use reads FirebaseAuth.getInstance() again
     * instead of keeping the instance from construction.
     */
    private val auth get() = FirebaseAuth.getInstance()
    private fun s(id: Int) = context.getString(id)
    /**
     * Polls for up to 10 seconds until at least one node shows the text; it fails with a timeout
     * rather than an assertion if the text never appears.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
    /**
     * A tab counts only when its label node is also selected, which tells the active bottom tab
     * apart from the other tabs.
     */
    private fun waitForTab(id: Int) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(s(id)) and isSelected()).fetchSemanticsNodes().isNotEmpty()
    }
    private fun type(label: String, value: String) = compose.onNodeWithText(label).performTextInput(value)
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    /**
     * Blocks on the database read through done() and returns the raw value, which is null when the
     * path holds nothing.
     */
    private fun value(path: String) = FirebaseDatabase.getInstance().getReference(path).get().done().value
    private fun launch(route: String? = null) = ActivityScenario.launch<MainActivity>(AppHost.launchIntent(context, route))

    @Before fun reset() = AppHost.reset(context)

    /**
     * Before any field is filled in, pressing sign-up must show the fill-all-fields message and
     * create no user. Only after that does the full form run.
     */
    @Test fun signUpCreatesTheAccountRewardsTheInviterAndOpensVerification() {
        val inviter = AppHost.signIn(context, "inviter@user.example")
        auth.signOut()
        launch()
        waitFor(s(R.string.login_title))
        click(s(R.string.signup_now))
        waitFor(s(R.string.signup_title))
        click(s(R.string.signup_btn))
        waitFor("يرجى ملء كافة الخانات")
        assertNull(auth.currentUser)

        type(s(R.string.name_label), "سارة")
        type(s(R.string.email_label), "sara@user.example")
        type(s(R.string.password_label), "secret123")
        // The inviter's code is typed in lowercase, while codes are stored upper-cased under
        // referral_codes. totalReferrals reaching 1 therefore means the code is matched regardless
        // of case.
        type(s(R.string.ref_code_optional), inviter.uid.take(6).lowercase())
        click(s(R.string.signup_btn))
        waitFor(s(R.string.verify_email_title))

        val uid = auth.currentUser!!.uid
        assertEquals("سارة", value("users/$uid/name"))
        // The new user's own referral code is the first six characters of the uid upper-cased; for
        // example, uid "abCdef99" gives key "ABCDEF", which maps back to the uid.
        assertEquals(uid, value("referral_codes/${uid.take(6).uppercase()}"))
        assertEquals(1L, value("users/${inviter.uid}/totalReferrals"))
        assertTrue(auth.sentEmails.any { it.kind == "VERIFY_EMAIL" && it.email == "sara@user.example" })
    }

    @Test fun logInWithAWrongPasswordShowsTheErrorAndTheRightOneGoesHome() {
        AppHost.signIn(context, "omar@user.example")
        auth.signOut()
        launch()
        waitFor(s(R.string.login_title))
        type(s(R.string.email_label), "omar@user.example")
        type(s(R.string.password_label), "wrong-pass")
        click(s(R.string.login_btn))
        waitFor("البريد الإلكتروني أو كلمة المرور غير صحيحة")
        assertNull(auth.currentUser)

        // The wrong password is still in the field, so it is cleared first; otherwise the new text
        // would be appended to it.
        compose.onNodeWithText(s(R.string.password_label)).performTextClearance()
        type(s(R.string.password_label), "secret123")
        click(s(R.string.login_btn))
        waitForTab(R.string.nav_home)
    }

    @Test fun forgotPasswordSendsTheResetEmailInArabic() {
        AppHost.signIn(context, "lina@user.example")
        auth.signOut()
        launch()
        waitFor(s(R.string.login_title))
        type(s(R.string.email_label), "lina@user.example")
        click(s(R.string.forgot_password_reset))
        waitFor("تم إرسال رابط إعادة تعيين كلمة المرور إلى بريدك")
        // The reset email must be recorded with language code "ar", as well as the right kind and
        // address.
        assertTrue(auth.sentEmails.any { it.kind == "PASSWORD_RESET" && it.email == "lina@user.example" && it.languageCode == "ar" })
    }

    @Test fun verificationResendsTheLinkAndOnceOpenedGoesOnToOnboarding() {
        AppHost.signIn(context, "new@user.example", verified = false, onboarded = false)
        launch()
        waitFor(s(R.string.verify_email_title))
        click(s(R.string.resend_link))
        waitFor(s(R.string.verify_email_sent))
        // Exactly two verification emails after a single resend click means one already exists
        // before the click.
        assertEquals(2, auth.sentEmails.count { it.kind == "VERIFY_EMAIL" })

        click(s(R.string.i_verified))
        compose.waitForIdle()
        compose.onNodeWithText(s(R.string.verify_email_title)).assertExists()
        // Marks the address as verified on the auth side, so the second press of the same button
        // moves on to onboarding.
        auth.openVerificationLink("new@user.example")
        click(s(R.string.i_verified))
        waitFor("أهلاً بك في TP Investing")
    }

    /**
     * Steps through two intro pages, picks the middle level, and expects the level to be stored as
     * the enum-like string "INTERMEDIATE" together with the local onboarding flag.
     */
    @Test fun onboardingSavesTheLevelAndOpensTheAcademy() {
        val uid = AppHost.signIn(context, "level@user.example", onboarded = false).uid
        launch()
        waitFor("أهلاً بك في TP Investing")
        click("التالي")
        waitFor("كل ما تحتاجه في مكان واحد")
        click("التالي")
        waitFor("متوسط")
        click("متوسط")
        click("ابدأ الدورة المقترحة لي 🎓")
        waitForTab(R.string.nav_academy)
        assertTrue(OnboardingPrefs.isDone(context))
        assertEquals("INTERMEDIATE", value("users/$uid/tradingLevel"))
    }

    @Test fun editProfileSavesTheNewName() {
        val uid = AppHost.signIn(context, "name@user.example").uid
        launch("edit_profile")
        waitFor(s(R.string.edit_profile_info))
        compose.onNodeWithText(s(R.string.new_name_label)).performTextClearance()
        type(s(R.string.new_name_label), "اسم جديد")
        click(s(R.string.save_changes))
        compose.waitUntil(10_000) { auth.currentUser?.displayName == "اسم جديد" }
        // Saving has to update both the auth display name and the users node; each is polled
        // because neither is set synchronously with the click.
        compose.waitUntil(10_000) { value("users/$uid/name") == "اسم جديد" } // read by the profile header and home
    }

    /**
     * The first attempt uses a repeat that differs by one character, so only the mismatch message
     * may appear. The form is then corrected and the new password must work for a fresh sign-in.
     */
    @Test fun changePasswordChecksTheRepeatAndSetsTheNewPassword() {
        changePassword("pass@user.example", "newpass456", "newpass457")
        waitFor(s(R.string.passwords_dont_match))

        compose.onNodeWithText(s(R.string.confirm_new_password)).performTextClearance()
        type(s(R.string.confirm_new_password), "newpass456")
        click(s(R.string.update_password))
        waitFor("تم تغيير كلمة المرور بنجاح ✅")
        auth.signOut()
        assertTrue(auth.signInWithEmailAndPassword("pass@user.example", "newpass456").isSuccessful)
    }

    @Test fun changedPasswordWithATrailingSpaceStillSignsIn() {
        // The new password and its repeat both end in a space, yet signing in without the space
        // must succeed, so the saved password cannot include that trailing space.
        changePassword("space@user.example", "newpass456 ", "newpass456 ")
        waitFor("تم تغيير كلمة المرور بنجاح ✅")
        auth.signOut()
        assertTrue(auth.signInWithEmailAndPassword("space@user.example", "newpass456").isSuccessful)
    }

    /**
     * Assumes every seeded account uses "secret123" as its current password, and opens the
     * change-password route directly.
     */
    private fun changePassword(email: String, newPassword: String, repeat: String) {
        AppHost.signIn(context, email)
        launch("change_password")
        waitFor(s(R.string.update_password))
        type(s(R.string.current_password), "secret123")
        type(s(R.string.new_password), newPassword)
        type(s(R.string.confirm_new_password), repeat)
        click(s(R.string.update_password))
    }

    private fun profileItem(id: Int) {
        launch("profile")
        // Waits until a scrollable container exists, then scrolls the first one until the item's
        // text is composed, since profile items lower down may be off screen.
        compose.waitUntil(10_000) { compose.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(s(id)))
        click(s(id))
    }

    /**
     * Seeds one child under three per-user nodes so the test can confirm that deletion clears them
     * along with users and the referral code.
     */
    @Test fun deleteAccountFromTheProfileRemovesTheAccountAndItsNodes() {
        val uid = AppHost.signIn(context, "bye@user.example").uid
        FirebaseDatabase.getInstance().reference.updateChildren(mapOf(
            "trading_journal/$uid/e1/note" to "x", "price_alerts/$uid/a1/price" to 2300, "wallet_transactions/$uid/t1/amount" to 5))
        profileItem(R.string.delete_account)
        // Advances the main clock by one frame; the dialog steps below call it by hand between
        // actions.
        val frame = { compose.mainClock.advanceTimeByFrame() }
        // Polls until the password field of the delete dialog accepts SetText; act throws until
        // that node exists, and runCatching turns that into false.
        waitFor { frame(); runCatching { act(s(R.string.password_label), SemanticsActions.SetText) }.isSuccess }
        // act returns a callable for the node's semantics action, which is invoked here with the
        // text to enter.
        act(s(R.string.password_label), SemanticsActions.SetText)(AnnotatedString("secret123"))
        frame()
        act(s(R.string.yes_delete), SemanticsActions.OnClick)()
        waitFor { frame(); auth.currentUser == null }
        waitFor(s(R.string.login_title))
        // Each per-user node must be gone after deletion, so every read returns null.
        listOf("users", "trading_journal", "price_alerts", "wallet_transactions").forEach { assertNull(value("$it/$uid")) }
        assertNull(value("referral_codes/${uid.take(6).uppercase()}"))
        // The deleted address is recorded under its AuthViewModel.emailHash key as a Long, and the
        // old credentials must no longer sign in.
        assertTrue(value("deleted_accounts/${AuthViewModel.emailHash("bye@user.example")}") is Long)
        assertFalse(auth.signInWithEmailAndPassword("bye@user.example", "secret123").isSuccessful)
    }

    @Test fun logOutFromTheProfileReturnsToLogIn() {
        AppHost.signIn(context, "out@user.example")
        profileItem(R.string.logout)
        waitFor(s(R.string.login_title))
        assertNull(auth.currentUser)
    }
}
