// TEMPORARY (shell branch): one-line stand-ins for the ui/ route wrappers whose screens are not in
// the build yet, so the NavHost and MainActivity compile. When a wrapper's screen lands and the
// wrapper leaves buildscripts/excluded-sources.txt, delete its line here; delete the file when empty.
package com.example.technoprofit.ui

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.technoprofit.ui.screens.auth.AuthViewModel
import com.example.technoprofit.ui.screens.profile.ProfileViewModel
import com.google.firebase.auth.FirebaseUser

private typealias Entry = @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
@Composable private fun Pending(route: String) = Text("pending: $route")

class AdminDestination(n: NavHostController) { @Composable operator fun invoke(s: AnimatedContentScope, e: NavBackStackEntry) = Pending("admin_panel") }
class PublishGoldAnalysisDestination(n: NavHostController) { @Composable operator fun invoke(s: AnimatedContentScope, e: NavBackStackEntry) = Pending("admin_gold_analysis") }
@Composable internal fun AnimatedContentScope.SignalsRouteContent(n: NavHostController, c: Context, it: NavBackStackEntry) = Pending("signals")
@Composable internal fun AnimatedContentScope.MarketRouteContent(n: NavHostController, c: Context, it: NavBackStackEntry) = Pending("market")
internal class ProfileComposable(p: ProfileViewModel, a: AuthViewModel, n: NavHostController) { @Composable operator fun invoke(s: AnimatedContentScope, e: NavBackStackEntry) = Pending("profile") }
internal class PriceAlertsComposable(n: NavHostController) { @Composable operator fun invoke(s: AnimatedContentScope, e: NavBackStackEntry) = Pending("price_alerts") }
internal class SubscriptionPlansComposable(n: NavHostController) { @Composable operator fun invoke(s: AnimatedContentScope, e: NavBackStackEntry) = Pending("subscription_plans") }
internal class MarketSessionsComposable(n: NavHostController) { @Composable operator fun invoke(s: AnimatedContentScope, e: NavBackStackEntry) = Pending("market_sessions") }
internal class TradingJournalRoute(n: NavHostController) { val content: Entry = { Pending("trading_journal") } }
internal class WalletRoute(n: NavHostController) { val content: Entry = { Pending("wallet") } }
internal class TransferRoute(n: NavHostController) { val content: Entry = { Pending("transfer") } }
internal class RiskCalculatorRoute(n: NavHostController) { val content: Entry = { Pending("risk_calculator") } }
internal class PaperTradingRoute(n: NavHostController) { val content: Entry = { Pending("paper_trading") } }
internal class LocalPricesRoute(n: NavHostController) { val content: Entry = { Pending("local_prices") } }
