/*
 * Renders an admin form for writing a gold market analysis, publishing it through
 * GoldAnalysisService and optionally sending a notification about it. The screen first checks the
 * signed-in Firebase user's email. For any other account it navigates back without building the
 * form. Each field lives in remembered Compose state. The local publish function validates that
 * state, splits it into a GoldAnalysisPreview (title, bias, session) and a GoldAnalysisDetails
 * (everything else), calls service.publish, and passes the returned id to sendNotification. The
 * outcome is reported in a snackbar, and only a successful publish closes the screen.
 */
package com.example.technoprofit.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.technoprofit.data.model.GoldAnalysisDetails
import com.example.technoprofit.data.model.GoldAnalysisPreview
import com.example.technoprofit.data.remote.GoldAnalysisService
import com.example.technoprofit.ui.screens.goldanalysis.biasColor
import com.example.technoprofit.ui.theme.AppColors
import com.example.technoprofit.ui.theme.GoldPrimary
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.launch

/**
 * أدوات الأدمن لنشر تحليل الذهب.
 *
 * حماية: تعرض المحتوى فقط لإيميل الأدمن. إذا دخلها مستخدم آخر تُغلقها فوراً.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PublishGoldAnalysisScreen(onBack: () -> Unit) {
    // A missing user, or a user with no email, yields null here, which fails the comparison below
    // like any other address.
    val currentEmail = FirebaseAuth.getInstance().currentUser?.email
    // حماية صارمة: تظهر الأدوات فقط لإيميل الأدمن، ولا تظهر لأي حساب آخر.
    if (currentEmail != "owner@app.example") {
        // onBack runs from an effect once after this composition rather than during composition
        // itself. The return that follows means none of the state or UI below is created for this
        // account.
        LaunchedEffect(Unit) { onBack() }
        return
    }

    // remember keeps a single service instance across recompositions.
    val service = remember { GoldAnalysisService() }
    // Coroutines launched from this scope are cancelled when the screen leaves composition, so a
    // publish still running when the user leaves stops there; its finally block still runs.
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }

    var title by remember { mutableStateOf("") }
    // The defaults match one key in each chip list below, so one bias chip and one session chip
    // start selected.
    var bias by remember { mutableStateOf("BULLISH") }
    var session by remember { mutableStateOf("LONDON") }
    var imageUrl by remember { mutableStateOf("") }
    var supports by remember { mutableStateOf("") }
    var resistances by remember { mutableStateOf("") }
    var mainScenario by remember { mutableStateOf("") }
    var altScenario by remember { mutableStateOf("") }
    var invalidation by remember { mutableStateOf("") }
    var newsNote by remember { mutableStateOf("") }
    var sendPush by remember { mutableStateOf(true) } // إرسال إشعار عالمي افتراضياً
    // Drives both the button's enabled flag and its label while a publish is in flight.
    var isPublishing by remember { mutableStateOf(false) }

    // Validation runs synchronously and returns early with a snackbar. Only input that passes both
    // checks reaches the coroutine.
    fun publish() {
        // isBlank also rejects whitespace-only input, so a title of three spaces counts as
        // missing.
        if (title.isBlank() || mainScenario.isBlank()) {
            scope.launch { snackbarHostState.showSnackbar("العنوان والسيناريو الأساسي مطلوبان") }
            return
        }
        val trimmedUrl = imageUrl.trim()
        if (trimmedUrl.isNotEmpty() && !trimmedUrl.startsWith("https://")) {
            scope.launch { snackbarHostState.showSnackbar("رابط الصورة لازم يبدأ بـ https://") }
            return
        }
        // Set before launching so the next recomposition disables the button. publish() does not
        // check this flag itself, so the disabled button is what blocks a second submission.
        isPublishing = true
        scope.launch {
            try {
                // Text fields are trimmed before storing, while bias and session are stored as
                // their raw uppercase keys, such as BULLISH or NEW_YORK.
                val preview = GoldAnalysisPreview(
                    title = title.trim(),
                    bias = bias,
                    session = session
                )
                val details = GoldAnalysisDetails(
                    imageUrl = trimmedUrl,
                    supports = supports.trim(),
                    resistances = resistances.trim(),
                    mainScenario = mainScenario.trim(),
                    altScenario = altScenario.trim(),
                    invalidation = invalidation.trim(),
                    newsNote = newsNote.trim()
                )
                // The returned id is used only as the notification's target below. If this call
                // throws, no notification is attempted and control jumps to the catch block.
                val newId = service.publish(preview, details)

                var msg = "تم نشر التحليل ✅"
                if (sendPush) {
                    val pushed = service.sendNotification(
                        "🥇 تحليل الذهب الجديد",
                        title.trim(),
                        newId
                    )
                    // A false result only changes the snackbar suffix; the analysis is already
                    // published and the screen still closes.
                    msg += if (pushed) " وتم إرسال الإشعار للجميع"
                           else " (إشعار داخلي فقط: رابط Make غير مضبوط)"
                }
                // showSnackbar suspends until the message is dismissed or times out, so onBack
                // runs only after the admin has seen the result.
                snackbarHostState.showSnackbar(msg)
                onBack()
            } catch (e: Exception) {
                // A null message becomes an empty string, giving the generic failure text with
                // nothing after the colon.
                val text = e.message ?: ""
                // The match ignores case, so a message such as "PERMISSION_DENIED: ..." gets the
                // rules hint instead of the raw error text.
                val msg = if (text.contains("permission", ignoreCase = true)) {
                    "خطأ أذونات: أضف قواعد gold_analyses في Firebase"
                } else {
                    "فشل النشر: $text"
                }
                // On failure the screen stays open with every field intact, so the admin can
                // retry.
                snackbarHostState.showSnackbar(msg)
            } finally {
                isPublishing = false
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("نشر تحليل الذهب", color = GoldPrimary, fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, null, tint = Color.White)
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // The fields from here down to the divider become the GoldAnalysisPreview.
            Text("👁️ يظهر للجميع", color = GoldPrimary, fontWeight = FontWeight.Bold)

            OutlinedTextField(
                value = title, onValueChange = { title = it },
                label = { Text("العنوان *") },
                modifier = Modifier.fillMaxWidth()
            )

            Text("الاتجاه", fontSize = 13.sp, color = AppColors.onSurface)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The keys are the values stored in bias. The when only translates them for
                // display, and its else branch covers RANGE.
                listOf("BULLISH", "BEARISH", "RANGE").forEach { b ->
                    FilterChip(
                        selected = bias == b, onClick = { bias = b },
                        label = {
                            Text(
                                when (b) {
                                    "BULLISH" -> "صاعد"
                                    "BEARISH" -> "هابط"
                                    else -> "تذبذب"
                                }
                            )
                        },
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = biasColor(b).copy(alpha = 0.25f),
                            selectedLabelColor = biasColor(b)
                        )
                    )
                }
            }

            Text("الجلسة", fontSize = 13.sp, color = AppColors.onSurface)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // As with bias, the else branch labels GENERAL.
                listOf("ASIA", "LONDON", "NEW_YORK", "GENERAL").forEach { s ->
                    FilterChip(
                        selected = session == s, onClick = { session = s },
                        label = {
                            Text(
                                when (s) {
                                    "ASIA" -> "آسيا"
                                    "LONDON" -> "لندن"
                                    "NEW_YORK" -> "نيويورك"
                                    else -> "عام"
                                }
                            )
                        }
                    )
                }
            }

            HorizontalDivider()
            // The fields below this heading become the GoldAnalysisDetails.
            Text(
                "🔒 حصري لمشتركي VIP",
                color = GoldPrimary,
                fontWeight = FontWeight.Bold
            )

            OutlinedTextField(
                value = imageUrl, onValueChange = { imageUrl = it },
                label = { Text("رابط الصورة (اختياري)") },
                placeholder = { Text("https://...") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
                modifier = Modifier.fillMaxWidth()
            )
            // This uses the same test as publish(), so a preview appears only for a value that
            // publish will accept. An empty field shows nothing.
            if (imageUrl.trim().startsWith("https://")) {
                AsyncImage(
                    model = imageUrl.trim(),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp)),
                    contentScale = ContentScale.FillWidth
                )
            }

            // Both levels are free text, stored trimmed and never parsed. The placeholders suggest
            // either a comma list or a range.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = resistances, onValueChange = { resistances = it },
                    label = { Text("مقاومات") },
                    placeholder = { Text("4710, 4730") },
                    modifier = Modifier.weight(1f)
                )
                OutlinedTextField(
                    value = supports, onValueChange = { supports = it },
                    label = { Text("دعوم") },
                    placeholder = { Text("4645-4640") },
                    modifier = Modifier.weight(1f)
                )
            }

            // Required together with the title; the asterisk in the label matches the check in
            // publish().
            OutlinedTextField(
                value = mainScenario, onValueChange = { mainScenario = it },
                label = { Text("السيناريو الأساسي *") },
                minLines = 3,
                modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = altScenario, onValueChange = { altScenario = it },
                label = { Text("السيناريو البديل") },
                minLines = 2,
                modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = invalidation, onValueChange = { invalidation = it },
                label = { Text("مستوى الإلغاء") },
                modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = newsNote, onValueChange = { newsNote = it },
                label = { Text("خبر ساخن مرتبط") },
                minLines = 2,
                modifier = Modifier.fillMaxWidth()
            )

            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Text(
                    "إرسال إشعار لكل المستخدمين",
                    modifier = Modifier.weight(1f),
                    color = AppColors.onSurface
                )
                // When switched off, publish() skips sendNotification completely.
                Switch(checked = sendPush, onCheckedChange = { sendPush = it })
            }

            // enabled is false while isPublishing is true, so taps during a publish are ignored.
            Button(
                onClick = { publish() },
                enabled = !isPublishing,
                modifier = Modifier.fillMaxWidth().height(54.dp),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = GoldPrimary)
            ) {
                Text(
                    if (isPublishing) "جاري النشر..." else "📣 نشر التحليل",
                    fontWeight = FontWeight.Bold,
                    fontSize = 15.sp
                )
            }

            // Leaves room under the button at the end of the scrollable column.
            Spacer(Modifier.height(24.dp))
        }
    }
}
