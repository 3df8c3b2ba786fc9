/*
 * Defines every app destination as a singleton holding its route string, a string resource for its
 * title and an icon. The route is the one value that differs for every destination. Several
 * screens share a title resource or an icon, so neither identifies a screen. Routes containing a
 * segment in braces are patterns: a caller replaces the placeholder with a concrete value before
 * navigating, as the gold analysis detail screen does through its own helper.
 */
package com.example.technoprofit.ui.navigation

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Insights
import androidx.compose.material.icons.filled.LockReset
import androidx.compose.material.icons.filled.Login
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.QueryStats
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Sensors
import androidx.compose.material.icons.filled.ShowChart
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.ui.graphics.vector.ImageVector
import com.example.technoprofit.R

/**
 * Sealed, so the set of destinations is fixed to the objects declared below, and a when over
 * Screen can be exhaustive without an else branch.
 */
sealed class Screen(val route: String, @StringRes val titleRes: Int, val icon: ImageVector) {
    object Home : Screen("home", R.string.nav_home, Icons.Filled.Home)
    object Signals : Screen("signals", R.string.nav_signals, Icons.Filled.Sensors)
    object Market : Screen("market", R.string.nav_market, Icons.Filled.BarChart)
    object Academy : Screen("academy", R.string.nav_academy, Icons.Filled.School)
    object Profile : Screen("profile", R.string.nav_profile, Icons.Filled.Person)
    object RiskCalculator : Screen("risk_calculator", R.string.risk_calculator, Icons.Filled.Calculate)
    object ChatRoom : Screen("chat_room", R.string.chat_room, Icons.Filled.Forum)
    /**
     * The symbol placeholder must be filled in before use; for example, a symbol of EURUSD would
     * yield technicals/EURUSD.
     */
    object TechnicalAnalysis : Screen("technicals/{symbol}", R.string.market_overview, Icons.Filled.BarChart)
    object BrokersList : Screen("brokers_list", R.string.view_all, Icons.Filled.AccountBalance)
    /**
     * Shares the view_all title and the AccountBalance icon with BrokersList, and its brokerId
     * placeholder is replaced the same way.
     */
    object BrokerDetail : Screen("broker_detail/{brokerId}", R.string.view_all, Icons.Filled.AccountBalance)
    object Wallet : Screen("wallet", R.string.wallet, Icons.Filled.AccountBalanceWallet)
    object Transfer : Screen("transfer", R.string.wallet, Icons.Filled.SwapHoriz)
    object SubscriptionPlans : Screen("subscription_plans", R.string.upgrade_vip, Icons.Filled.WorkspacePremium)
    object AiAnalysis : Screen("ai_analysis", R.string.latest_analysis, Icons.Filled.AutoAwesome)
    object PriceAlerts : Screen("price_alerts", R.string.price_alerts, Icons.Filled.NotificationsActive)
    /**
     * Login, SignUp and EmailVerification all use the app name as their title rather than a
     * screen-specific string.
     */
    object Login : Screen("login", R.string.app_name, Icons.Filled.Login)
    object SignUp : Screen("signup", R.string.app_name, Icons.Filled.PersonAdd)
    object EmailVerification : Screen("verify_email", R.string.app_name, Icons.Filled.Email)
    object MarketSessions : Screen("market_sessions", R.string.market_sessions, Icons.Filled.Schedule)
    object EditProfile : Screen("edit_profile", R.string.edit_profile, Icons.Filled.Edit)
    object ChangePassword : Screen("change_password", R.string.change_password, Icons.Filled.LockReset)
    object PaperTrading : Screen("paper_trading", R.string.paper_trading, Icons.Filled.ShowChart)
    object TradingJournal : Screen("trading_journal", R.string.trading_journal, Icons.Filled.Book)
    object HistoricalPerformance : Screen("historical_performance", R.string.historical_performance, Icons.Filled.QueryStats)

    object GoldAnalyses : Screen("gold_analyses", R.string.gold_analysis_archive, Icons.Filled.Insights)
    /**
     * The route keeps the analysisId placeholder as a pattern, while createRoute builds the
     * concrete path for one analysis.
     */
    object GoldAnalysisDetail : Screen("gold_analysis/{analysisId}", R.string.gold_analysis_title, Icons.Filled.Insights) {
        // Inserts the id unchanged with no escaping, so createRoute("42") returns
        // gold_analysis/42, which matches the pattern above with analysisId set to 42.
        fun createRoute(id: String) = "gold_analysis/$id"
    }
}
