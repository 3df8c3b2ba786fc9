/*
 * Builds an admin dashboard in Jetpack Compose on top of Firebase Realtime Database. AdminScreen
 * first checks the signed-in FirebaseAuth user. It then loads the SYP buy and sell rates once and
 * keeps a live listener on the users node that counts every user and those whose VIP flag is
 * active. The screen creates the MutableState holders itself and passes them, with its coroutine
 * scope and snackbar host, to AdminScreenContent, so child sections write into the same state the
 * screen reads. UserManagementSection keeps its own state for one looked-up user, writes points,
 * plan and balance changes straight to the database and reports each outcome through the shared
 * snackbar.
 */
package com.example.technoprofit.ui.screens.admin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.AddCircle
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material.icons.rounded.ArrowDownward
import androidx.compose.material.icons.rounded.ArrowUpward
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.technoprofit.data.model.UserData
import com.example.technoprofit.ui.theme.*
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * Entry composable for the admin panel. The three creation and analysis callbacks default to empty
 * lambdas, so a caller that omits one gets a button that does nothing when pressed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminScreen(
    onNavigateBack: () -> Unit,
    onNavigateToCreateSignal: () -> Unit = {},
    onNavigateToCreateNews: () -> Unit = {},
    onNavigateToGoldAnalysis: () -> Unit = {}
) {
    // The auth instance and current user are read on every composition, so the access check below
    // runs again on each recomposition.
    val auth = FirebaseAuth.getInstance()
    val currentUser = auth.currentUser

    // A user who is not signed in, or whose email differs from the one fixed admin address, is
    // sent back. The navigation runs inside a LaunchedEffect because composition itself must not
    // trigger side effects. The early return also skips every remember call and listener below, so
    // no data is fetched for such a user.
    if (currentUser == null || currentUser.email != "owner@app.example") {
        // حماية إضافية للأدمن
        LaunchedEffect(Unit) { onNavigateBack() }
        return
    }

    // Coroutines launched from this scope are cancelled when the screen leaves composition; it is
    // handed down to the content for snackbar and write jobs.
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val scrollState = rememberScrollState()

    // حالة سعر الصرف
    val sypBuyState = remember { mutableStateOf("") }
    // The rates are kept as strings so that text fields can edit them directly; both stay empty
    // until the fetch below succeeds.
    val sypSellState = remember { mutableStateOf("") }

    // حقول إدخال إضافية للوحة
    val broadcastTitleState = remember { mutableStateOf("") }
    val broadcastBodyState = remember { mutableStateOf("") }

    // إحصائيات المستخدمين
    val totalUsersCountState = remember { mutableStateOf(0) }
    // These are stored as MutableState objects rather than plain values because the holders
    // themselves go to AdminScreenContent, and the `by` delegates below read and write the same
    // holders.
    val vipUsersCountState = remember { mutableStateOf(0) }
    var totalUsersCount by totalUsersCountState
    var vipUsersCount by vipUsersCountState
    var sypBuy by sypBuyState
    var sypSell by sypSellState

    // جلب البيانات عند فتح الشاشة
    LaunchedEffect(Unit) {
        // One-shot read of the rate node. A missing child gives null and falls back to an empty
        // string, so with no "sell" child sypSell becomes "" while sypBuy still shows its value.
        FirebaseDatabase.getInstance().getReference("app_config/rates/syp")
            .get().addOnSuccessListener { snap ->
                sypBuy = snap.child("buy").value?.toString() ?: ""
                sypSell = snap.child("sell").value?.toString() ?: ""
            }
        // متابعة عدد المستخدمين ومشتركي VIP
        val usersRef = FirebaseDatabase.getInstance().getReference("users")
        // A persistent listener that fires once with the current users node and again on every
        // change below it, recounting all children each time rather than applying deltas.
        val usersListener = usersRef
            .addValueEventListener(object : com.google.firebase.database.ValueEventListener {
                // Example: three children, one of which maps to UserData with isVipActive true,
                // gives total 3 and vip 1.
                override fun onDataChange(snap: com.google.firebase.database.DataSnapshot) {
                    var total = 0
                    var vip = 0
                    for (child in snap.children) {
                        total++
                        if (child.getValue(UserData::class.java)?.isVipActive == true) {
                            vip++
                        }
                    }
                    // The counts are published once, after the loop, so the UI shows a finished
                    // count and never a partial one.
                    totalUsersCount = total
                    vipUsersCount = vip
                }
                // On cancellation the counts keep whatever values they last held.
                override fun onCancelled(error: com.google.firebase.database.DatabaseError) {}
            })
        // يُزال المستمع عند مغادرة الشاشة
        try { awaitCancellation() } finally { usersRef.removeEventListener(usersListener) }
    }

    // The Scaffold supplies the top bar and snackbar host, and passes content padding so the body
    // is not drawn under the bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("لوحة تحكم المدير (Admin Panel)", color = PastelHeader, fontWeight = FontWeight.ExtraBold) },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.Rounded.ArrowBack, contentDescription = "خلف", tint = PastelTextLight)
                    }
                },
                actions = {
                    Button(
                        onClick = onNavigateToCreateSignal,
                        colors = ButtonDefaults.buttonColors(containerColor = PastelMint.copy(alpha = 0.15f)),
                        shape = RoundedCornerShape(12.dp),
                        modifier = Modifier.padding(end = 8.dp)
                    ) {
                        Icon(Icons.Rounded.AddCircle, contentDescription = null, tint = PastelMint, modifier = Modifier.size(16.dp))
                        Spacer(Modifier.width(4.dp))
                        Text("إشارة متطورة", color = PastelMint, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold)
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = AppColors.background
    ) { padding ->
        AdminScreenContent(
            scrollState, totalUsersCountState, vipUsersCountState, broadcastTitleState, broadcastBodyState,
            sypBuyState, sypSellState, scope, snackbarHostState,
            onNavigateToCreateSignal, onNavigateToCreateNews, onNavigateToGoldAnalysis, padding
        )
    }
}

// ======================================================
// بنية الأقسام الفرعية للإدارة
// ======================================================

@Composable
fun AdminSectionCard(
    title: String,
    accentColor: Color,
    content: @Composable ColumnScope.() -> Unit
) {
    // Shared frame for admin sections. The card has a 1dp border tinted with the accent colour at
    // 20% alpha, and the title is drawn in that accent colour.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = AppColors.surface),
        border = BorderStroke(1.dp, accentColor.copy(alpha = 0.2f))
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                color = accentColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Black
            )
            Spacer(Modifier.height(16.dp))
            // Content runs as a ColumnScope receiver below a 16dp gap, so callers can use
            // Column-only modifiers such as weight.
            content()
        }
    }
}

// ======================================================
// إدارة المستخدمين وشحن المحافظ
// ======================================================

// تسجيل عملية شحن في سجل محفظة المستخدم
internal suspend fun logAdminTransaction(userId: String, amount: Double, currency: String, reason: String) {
    // push() creates a new child with a generated key under this user's transaction list, and that
    // key is also stored inside the record as "id". Every record written here has type RECHARGE
    // and status COMPLETED, and its date comes from the device clock. await suspends until the
    // server confirms the write and rethrows if the task fails.
    val trxNode = FirebaseDatabase.getInstance().getReference("wallet_transactions/$userId").push()
    trxNode.setValue(mapOf(
        "id" to trxNode.key,
        "type" to "RECHARGE",
        "amount" to amount,
        "currency" to currency,
        "status" to "COMPLETED",
        "date" to System.currentTimeMillis(),
        "description" to reason
    )).await()
}

/**
 * Lookup and recharge panel for one user. All its state is remembered locally, so it resets
 * whenever the section leaves composition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UserManagementSection(snackbarHostState: SnackbarHostState) {
    val searchEmail = remember { mutableStateOf("") }
    // searchedUser stays null until a lookup fills it, and the card below only appears once it is
    // non-null. userId is kept separately and supplies the database paths for every write.
    val searchedUser = remember { mutableStateOf<Map<String, Any>?>(null) }
    val userId = remember { mutableStateOf("") }
    val pointsToAdd = remember { mutableStateOf("") }
    val balanceToAdd = remember { mutableStateOf("") }
    val usdtToAdd = remember { mutableStateOf("") }
    val updateReason = remember { mutableStateOf("\u0634\u062d\u0646 \u0631\u0635\u064a\u062f") }
    val vipDaysToAdd = remember { mutableStateOf("") }
    val scopeLocal = rememberCoroutineScope()

    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // حقل البحث
        OutlinedTextField(
            value = searchEmail.value,
            onValueChange = { searchEmail.value = it },
            label = { Text("بريد الوكيل أو العميل إلكترونياً (Email)") },
            modifier = Modifier.fillMaxWidth(),
            trailingIcon = { SearchUserButton(searchEmail, userId, searchedUser, snackbarHostState, scopeLocal)() }
        )

        // The user map is read by key. If the "name" key is missing, string interpolation prints
        // the text null.
        searchedUser.value?.let { user ->
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    Text(
                        text = "\uD83D\uDC64 ${user["name"]}",
                        color = AppColors.onSurface,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Black
                    )

                    // سبب العملية المسجل مع الشحن
                    OutlinedTextField(
                        value = updateReason.value,
                        onValueChange = { updateReason.value = it },
                        label = { Text("سبب العملية") },
                        modifier = Modifier.fillMaxWidth()
                    )

                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        OutlinedTextField(
                            value = balanceToAdd.value,
                            onValueChange = { balanceToAdd.value = it },
                            label = { Text("مبلغ USD") },
                            modifier = Modifier.weight(1f)
                        )
                        Spacer(Modifier.width(8.dp))
                        Button(onClick = {
                            scopeLocal.launch {
                                // Only parsability is checked: "12.5" or "-5" passes, while "" or
                                // "abc" stops with a snackbar before anything is written.
                                val amount = balanceToAdd.value.toDoubleOrNull()
                                if (amount == null) {
                                    snackbarHostState.showSnackbar("يرجى إدخال مبلغ صحيح.")
                                    return@launch
                                }
                                // After validation, the text holder and the reason holder are
                                // passed to BalanceTopUpAction, and its result is invoked inside
                                // this coroutine.
                                BalanceTopUpAction(snackbarHostState, userId, balanceToAdd, updateReason, scopeLocal)()
                            }
                        }) { Text("شحن") }
                    }
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        OutlinedTextField(
                            value = usdtToAdd.value,
                            onValueChange = { usdtToAdd.value = it },
                            label = { Text("مبلغ USDT") },
                            modifier = Modifier.weight(1f)
                        )
                        Spacer(Modifier.width(8.dp))
                        Button(onClick = {
                            scopeLocal.launch {
                                val amount = usdtToAdd.value.toDoubleOrNull()
                                if (amount == null) {
                                    snackbarHostState.showSnackbar("يرجى إدخال مبلغ صحيح.")
                                    return@launch
                                }
                                // The USDT path validates the same way and then delegates to
                                // topUpUsdt. Here the reason holder comes after the scope, unlike
                                // the USD call above.
                                topUpUsdt(snackbarHostState, userId, usdtToAdd, scopeLocal, updateReason)
                            }
                        }) { Text("شحن") }
                    }
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        OutlinedTextField(
                            value = pointsToAdd.value,
                            onValueChange = { pointsToAdd.value = it },
                            label = { Text("النقاط") },
                            modifier = Modifier.weight(1f)
                        )
                        Spacer(Modifier.width(8.dp))
                        Button(onClick = {
                            scopeLocal.launch {
                                // Whole numbers only: "10" passes, while "1.5" or "" shows the
                                // points error.
                                val points = pointsToAdd.value.toIntOrNull()
                                if (points == null) {
                                    snackbarHostState.showSnackbar("يرجى إدخال عدد نقاط صحيح.")
                                    return@launch
                                }
                                val ref = FirebaseDatabase.getInstance().getReference("users/${userId.value}/points")
                                // ServerValue.increment adds on the server, so concurrent changes
                                // are not overwritten by a stale local value, and a negative
                                // number subtracts. The field is cleared only after await returns,
                                // so a failed write leaves the typed value in place.
                                ref.setValue(ServerValue.increment(points.toLong())).await()
                                pointsToAdd.value = ""
                                snackbarHostState.showSnackbar("تمت إضافة النقاط بنجاح.")
                            }
                        }) { Text("إضافة") }
                    }

                    // Remembered inside the let block, so the plan choice goes back to PRO
                    // whenever the user card leaves composition.
                    val selectedPlan = remember { mutableStateOf("PRO") }

                    // تفعيل الباقات المختلفة
                    Column(
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Text(
                            text = "\u062a\u062d\u062f\u064a\u062f \u0628\u0627\u0642\u0629 \u0627\u0644\u0627\u0634\u062a\u0631\u0627\u0643 \u0644\u0644\u0645\u0633\u062a\u062e\u062f\u0645:",
                            color = AppColors.onSurface,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // Exactly one chip shows as selected at a time, because each compares
                            // its own string with the single selectedPlan value.
                            FilterChip(
                                selected = selectedPlan.value == "PRO",
                                onClick = { selectedPlan.value = "PRO" },
                                label = { Text("PRO") }
                            )
                            FilterChip(
                                selected = selectedPlan.value == "ULTIMATE",
                                onClick = { selectedPlan.value = "ULTIMATE" },
                                label = { Text("ULTIMATE") }
                            )
                            FilterChip(
                                selected = selectedPlan.value == "BASIC",
                                onClick = { selectedPlan.value = "BASIC" },
                                label = { Text("BASIC") }
                            )
                        }
                        Row(
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            OutlinedTextField(
                                value = vipDaysToAdd.value,
                                onValueChange = { vipDaysToAdd.value = it },
                                label = { Text("أيام الاشتراك") },
                                modifier = Modifier.weight(1f)
                            )
                            Spacer(Modifier.width(8.dp))
                            Button(
                                onClick = {
                                    scopeLocal.launch {
                                        val days = vipDaysToAdd.value.toIntOrNull()
                                        if (days == null) {
                                            snackbarHostState.showSnackbar("يرجى إدخال عدد أيام صحيح.")
                                            return@launch
                                        }
                                        val now = System.currentTimeMillis()
                                        // التمديد يبدأ من تاريخ الانتهاء الحالي إن كان لاحقاً
                                        val base = maxOf((user["vipUntil"] as? Number)?.toLong() ?: 0L, now)
                                        // updateChildren sends planType and vipUntil in one
                                        // update, so the plan and the expiry change together.
                                        FirebaseDatabase.getInstance().getReference("users/${userId.value}")
                                            .updateChildren(mapOf(
                                                "planType" to selectedPlan.value,
                                                "vipUntil" to base + days * 24L * 60 * 60 * 1000
                                            )).await()
                                        // The days field is cleared only after the write has been
                                        // confirmed.
                                        vipDaysToAdd.value = ""
                                        snackbarHostState.showSnackbar("تم تفعيل الباقة بنجاح.")
                                    }
                                },
                                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFFD700))
                            ) { Text("تفعيل") }
                        }
                    }

                    Button(
                        onClick = {
                            scopeLocal.launch {
                                // Cancellation is delegated to resetUserToBasicPlan with the
                                // userId holder, and it runs in the same local scope as the other
                                // writes.
                                resetUserToBasicPlan(snackbarHostState, userId)
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = VibrantRed.copy(alpha = 0.1f)),
                        border = BorderStroke(1.dp, VibrantRed)
                    ) { Text("إلغاء الاشتراك", color = VibrantRed) }
                }
            }
        }
    }
}
