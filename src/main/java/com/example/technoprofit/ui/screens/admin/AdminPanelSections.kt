package com.example.technoprofit.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.technoprofit.data.model.GoldAnalysisPreview
import com.example.technoprofit.data.remote.FirebaseUserService
import com.example.technoprofit.data.remote.SignalArchiver
import com.example.technoprofit.data.remote.VipSignalVault
import com.example.technoprofit.ui.theme.AppColors
import com.example.technoprofit.ui.theme.DangerRed
import com.google.firebase.database.FirebaseDatabase
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

internal val PastelHeader = Color(0xFFE0C3FC)
internal val PastelTextLight = Color(0xFFF1F1F6)
internal val PastelTextMuted = Color(0xFF9EA3B5)
internal val PastelMint = Color(0xFF9BF6C8)
internal val PastelAqua = Color(0xFF8FE3F5)
internal val PastelCoral = Color(0xFFFFA69E)
internal val PastelYellow = Color(0xFFFDE68A)

/** Runs [work] once at a time with a busy flag, reporting its message or error. */
private fun runAdminTask(
    scope: CoroutineScope,
    busy: Boolean,
    setBusy: (Boolean) -> Unit,
    snackbarHostState: SnackbarHostState,
    work: suspend () -> String
) {
    if (busy) return
    setBusy(true)
    scope.launch {
        val msg = try { work() } catch (e: Exception) { "خطأ: ${e.message}" }
        setBusy(false)
        snackbarHostState.showSnackbar(msg)
    }
}

@Composable
private fun AdminTaskButton(label: String, busy: Boolean, onClick: () -> Unit) {
    Button(onClick = onClick, enabled = !busy, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
        Text(if (busy) "جارٍ التنفيذ..." else label)
    }
}

/** Moves any VIP signal still stored in plain form into the vault (VipSignalVault.migrateOldSignals). */
@Composable
internal fun VipProtectionContent(scope: CoroutineScope, active: Boolean, setActive: (Boolean) -> Unit, snackbarHostState: SnackbarHostState) {
    Text("فصل إشارات VIP القديمة إلى الخزنة ونشر نسخة منقحة منها.", color = PastelTextMuted, fontSize = 12.sp)
    AdminTaskButton("تشغيل الحماية", active) {
        runAdminTask(scope, active, setActive, snackbarHostState) { "تمت حماية ${VipSignalVault.migrateOldSignals()} سجل 🔒" }
    }
}

/** Moves signals older than the cutoff to the archive (SignalArchiver.archiveOld). */
@Composable
internal fun ArchiveSignalsContent(scope: CoroutineScope, archiving: Boolean, setArchiving: (Boolean) -> Unit, snackbarHostState: SnackbarHostState) {
    Text("نقل الإشارات الأقدم من ${SignalArchiver.KEEP_DAYS} يوماً إلى الأرشيف.", color = PastelTextMuted, fontSize = 12.sp)
    AdminTaskButton("أرشفة الآن", archiving) {
        runAdminTask(scope, archiving, setArchiving, snackbarHostState) {
            val result = SignalArchiver.archiveOld()
            "تمت أرشفة ${result.messages} إشارة من ${result.days} يوم 🗄️"
        }
    }
}

/** Rebuilds referral_codes/{code} -> uid from the users node. */
@Composable
internal fun ReferralIndexContent(scope: CoroutineScope, building: Boolean, setBuilding: (Boolean) -> Unit, snackbarHostState: SnackbarHostState) {
    Text("إعادة بناء فهرس أكواد الدعوة من بيانات المستخدمين.", color = PastelTextMuted, fontSize = 12.sp)
    AdminTaskButton("بناء الفهرس", building) {
        runAdminTask(scope, building, setBuilding, snackbarHostState) { "تمت فهرسة ${FirebaseUserService().buildReferralIndex()} كود 🔑" }
    }
}

/** Reads the published update fields back from app_config. */
internal suspend fun refreshPublishFields(
    setTitle: (String) -> Unit,
    setBody: (String) -> Unit,
    setIsForce: (Boolean) -> Unit,
    setChangelog: (String) -> Unit,
    setApkUrl: (String) -> Unit
) {
    val snap = try { FirebaseDatabase.getInstance().getReference("app_config").get().await() } catch (e: Exception) { return }
    snap.child("update_title").getValue(String::class.java)?.let(setTitle)
    snap.child("update_message").getValue(String::class.java)?.let(setBody)
    snap.child("force_update").getValue(Boolean::class.java)?.let(setIsForce)
    snap.child("changelog").getValue(String::class.java)?.let(setChangelog)
    snap.child("update_url").getValue(String::class.java)?.let(setApkUrl)
}

/** Publishes a version to the app_config keys MainActivity.checkForUpdate reads. */
@Composable
internal fun PublishVersionContent(
    scope: CoroutineScope,
    title: String,
    body: String,
    isForce: Boolean,
    changelog: String,
    apkUrl: String,
    publishing: Boolean,
    setPublishing: (Boolean) -> Unit,
    snackbarHostState: SnackbarHostState
) {
    var titleText by remember(title) { mutableStateOf(title) }
    var bodyText by remember(body) { mutableStateOf(body) }
    var force by remember(isForce) { mutableStateOf(isForce) }
    var changelogText by remember(changelog) { mutableStateOf(changelog) }
    var url by remember(apkUrl) { mutableStateOf(apkUrl) }
    var version by remember { mutableStateOf("") }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(version, { version = it }, Modifier.fillMaxWidth(), label = { Text("رقم الإصدار (versionCode)") }, singleLine = true)
        OutlinedTextField(titleText, { titleText = it }, Modifier.fillMaxWidth(), label = { Text("العنوان") }, singleLine = true)
        OutlinedTextField(bodyText, { bodyText = it }, Modifier.fillMaxWidth(), label = { Text("رسالة التحديث") })
        OutlinedTextField(changelogText, { changelogText = it }, Modifier.fillMaxWidth(), label = { Text("سجل التغييرات") })
        OutlinedTextField(url, { url = it }, Modifier.fillMaxWidth(), label = { Text("رابط التحميل") }, singleLine = true)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("تحديث إجباري", color = AppColors.onSurface, modifier = Modifier.weight(1f))
            Switch(checked = force, onCheckedChange = { force = it })
        }
        AdminTaskButton("نشر الإصدار", publishing) {
            val code = version.trim().toIntOrNull()
            if (code == null || url.isBlank()) {
                scope.launch { snackbarHostState.showSnackbar("يرجى إدخال رقم الإصدار والرابط") }
                return@AdminTaskButton
            }
            runAdminTask(scope, publishing, setPublishing, snackbarHostState) {
                val updates = mutableMapOf<String, Any>(
                    "latest_version" to code, "force_update" to force, "update_url" to url.trim(),
                    "update_title" to titleText, "update_message" to bodyText, "changelog" to changelogText
                )
                if (force) updates["min_version"] = code
                FirebaseDatabase.getInstance().getReference("app_config").updateChildren(updates).await()
                "تم نشر الإصدار $code 📦"
            }
        }
    }
}

@Composable
internal fun TotalUsersContent(count: MutableState<Int>) {
    Column(Modifier.padding(12.dp)) {
        Text("إجمالي المستخدمين", color = PastelTextMuted, fontSize = 12.sp)
        Text("${count.value}", color = AppColors.onSurface, fontSize = 22.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
internal fun VipUsersContent(count: MutableState<Int>) {
    Column(Modifier.padding(12.dp)) {
        Text("مشتركو VIP", color = Color(0xFFFFD700), fontSize = 12.sp)
        Text("${count.value}", color = Color(0xFFFFD700), fontSize = 22.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
internal fun AnalysisPreviewCard(
    analysis: GoldAnalysisPreview,
    deletingId: MutableState<String?>,
    pendingDelete: MutableState<GoldAnalysisPreview?>
) {
    Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(analysis.title, color = AppColors.onSurface, fontWeight = FontWeight.Bold, fontSize = 13.sp)
            Text(
                "${analysis.bias} • ${analysis.session} • ${SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(analysis.createdAt))}",
                color = Color.Gray, fontSize = 11.sp
            )
        }
        val deleting = deletingId.value == analysis.id
        TextButton(onClick = { pendingDelete.value = analysis }, enabled = !deleting) {
            Text(if (deleting) "..." else "حذف", color = DangerRed)
        }
    }
}
