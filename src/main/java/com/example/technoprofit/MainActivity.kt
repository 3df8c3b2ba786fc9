/*
 * Sets up the app's entry screen: on Android 13 and later it asks for notification permission, and
 * it applies the saved colour mode before anything is drawn. After the splash it starts the
 * morning brief schedule, refreshes the widget and starts news alerts. The Compose content keeps
 * the state for the splash, data readiness and update prompts, and MainContent reads that state.
 * An IO coroutine starts the broadcast listener, then reads app_config from Firebase Realtime
 * Database for at most two seconds and sets either a forced or an optional update state on the
 * main thread.
 */
package com.example.technoprofit

import android.Manifest
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.lifecycleScope
import com.example.technoprofit.service.BroadcastNotificationHelper
import com.example.technoprofit.ui.theme.TechnoProfitTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.tasks.await

class MainActivity : ComponentActivity() {

    /**
     * Compared with min_version and latest_version from the remote config to decide which update
     * prompt, if any, to show.
     */
    val currentVersionCode = BuildConfig.VERSION_CODE

    /**
     * Registered as a property initializer, so it exists before the activity starts, which
     * registerForActivityResult requires. The empty callback ignores the result, so a denial
     * changes nothing here.
     */
    private val notificationPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // The POST_NOTIFICATIONS runtime permission exists only from API 33, so older devices skip
        // the request.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU &&
            androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }

        // سبلاتش يظهر فقط عند أول إنشاء للنشاط (مو عند الاستعادة من حالة محفوظة)
        val firstLaunch = savedInstanceState == null

        // تطبيق وضع الألوان + لون خلفية النافذة قبل رسم أي شيء
        val prefs = getSharedPreferences("techno_settings", android.content.Context.MODE_PRIVATE)
        // A missing value falls back to SYSTEM. For example, SYSTEM with night mode on gives
        // lightMode false. A string other than GOLD, LIGHT or SYSTEM leaves both flags false.
        val themeMode = prefs.getString("app_theme", "SYSTEM")
        val goldMode = themeMode == "GOLD"
        val systemDark = (resources.configuration.uiMode and
                android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
                android.content.res.Configuration.UI_MODE_NIGHT_YES
        val lightMode = themeMode == "LIGHT" ||
                (themeMode == "SYSTEM" && !systemDark)
        com.example.technoprofit.ui.theme.AppColors.applyMode(goldMode, lightMode)
        // Gold mode paints the window itself black, so the area behind the Compose content matches
        // before the first frame.
        if (goldMode) window.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(0xFF000000.toInt()))

        // جدولة الملخص الصباحي وتحديث الودجت وتشغيل التنبيهات (بعد السبلاتش في أول إنشاء)
        lifecycleScope.launch {
            // The 1800 ms wait happens only on first creation. When the activity is restored from
            // saved state, these calls run at once.
            if (firstLaunch) delay(1800)
            com.example.technoprofit.service.MorningBriefScheduler.schedule(applicationContext)
            com.example.technoprofit.widget.GoldWidgetUpdater.refreshNow(applicationContext)
            // مراقبة التنبيهات الإخبارية من عند الفتح
            com.example.technoprofit.service.NewsAlerts.start(applicationContext)
        }

        // التطبيق فُتح من غير أيقونة اللانشر (مثلاً من ضغط إشعار)
        val openedViaNotification =
            intent?.action != android.content.Intent.ACTION_MAIN

        setContent {
            val showSplash = remember { mutableStateOf(firstLaunch) }
            // After a restore there is no splash, so data counts as ready straight away.
            val isDataReady = remember { mutableStateOf(!firstLaunch) }
            val showUpdateScreen = remember { mutableStateOf(false) }
            val updateUrl = remember { mutableStateOf("") }
            // Holds the latest version and its message, and null means no optional prompt is
            // shown. updateUrl is shared by both the forced and the optional paths.
            val softUpdate = remember { mutableStateOf<Pair<Int, String>?>(null) }
            // يحفظ آخر إصدار ضغط المستخدم عليه "لاحقاً"
            val updatePrefs = remember {
                getSharedPreferences("tp_update", android.content.Context.MODE_PRIVATE)
            }

            LaunchedEffect(Unit) {
                // The network read and the preferences lookup run off the main thread.
                // checkForUpdate switches back to Main only to write the Compose state.
                withContext(Dispatchers.IO) {
                    startListeners(this@MainActivity, updatePrefs, updateUrl, showUpdateScreen, softUpdate)
                }
            }

            TechnoProfitTheme {
                MainContent(
                    activity = this@MainActivity,
                    showUpdateScreen = showUpdateScreen,
                    updateUrl = updateUrl,
                    isDataReady = isDataReady,
                    softUpdate = softUpdate,
                    updatePrefs = updatePrefs,
                    showSplash = showSplash,
                    openedViaNotification = openedViaNotification
                )
            }
        }
    }

    private suspend fun checkForUpdate(
        activity: MainActivity,
        updatePrefs: SharedPreferences,
        updateUrl: androidx.compose.runtime.MutableState<String>,
        showUpdateScreen: androidx.compose.runtime.MutableState<Boolean>,
        softUpdate: androidx.compose.runtime.MutableState<Pair<Int, String>?>
    ) {
        val ref = com.google.firebase.database.FirebaseDatabase.getInstance().getReference("app_config")
        // await suspends until the Firebase task finishes and throws if it fails. startListeners
        // catches that exception.
        val snap = ref.get().await()

        if (!snap.exists()) return

        // If min_version is missing it defaults to 1, so any build with version code 1 or more is
        // never forced to update.
        val minVersion = snap.child("min_version").getValue(Int::class.java) ?: 1
        val forceUpdate = snap.child("force_update").getValue(Boolean::class.java) ?: false
        val url = snap.child("update_url").getValue(String::class.java) ?: ""
        // تحديث اختياري: latest_version أحدث من الحالي + رسالة اختيارية
        val latestVersion = snap.child("latest_version").getValue(Int::class.java) ?: 0
        val updateMessage = snap.child("update_message").getValue(String::class.java)
            ?: "في نسخة جديدة من TP Investing فيها تحسينات ومميزات جديدة."

        // The forced path takes priority, for example current 5, min 7 and force true. With
        // force_update false, an outdated build falls through to the optional check.
        if (activity.currentVersionCode < minVersion && forceUpdate) {
            withContext(Dispatchers.Main) {
                updateUrl.value = url
                showUpdateScreen.value = true
            }
        } else if (latestVersion > activity.currentVersionCode && url.isNotBlank() &&
            updatePrefs.getInt("dismissed_version", 0) < latestVersion
        ) {
            // The optional prompt needs a newer version than the one dismissed. For example, with
            // current 5 and latest 6, a dismissed value of 6 shows nothing, while 5 shows the
            // prompt.
            withContext(Dispatchers.Main) {
                updateUrl.value = url
                softUpdate.value = Pair(latestVersion, updateMessage)
            }
        }
    }

    private suspend fun startListeners(
        activity: MainActivity,
        preferences: android.content.SharedPreferences,
        updateUrl: androidx.compose.runtime.MutableState<String>,
        showUpdateScreen: androidx.compose.runtime.MutableState<Boolean>,
        softUpdate: androidx.compose.runtime.MutableState<Pair<Int, String>?>
    ) {

        // A failure here is only logged, so the update check below still runs.
        try {
            // ✅ الاستماع للبث الإعلاني
            BroadcastNotificationHelper.listenForBroadcasts(activity.applicationContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // withTimeoutOrNull cancels the check after 2000 ms and leaves every update state as it
        // was. Any other exception is swallowed in the same way.
        try {
            // ✅ فحص التحديث (لا يعطل التطبيق لو تأخر أو فشل)
            withTimeoutOrNull(2000) {
                checkForUpdate(activity,preferences, updateUrl, showUpdateScreen, softUpdate)
            }
        } catch (e: Exception) {
            // ignore
        }
    }
}
