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
import com.example.technoprofit.data.remote.FirebaseCalendarService
import com.example.technoprofit.ui.theme.*
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminScreen(
    onBack: () -> Unit,
    onAddSignal: () -> Unit = {},
    onAction2: () -> Unit = {},
    onAction3: () -> Unit = {}
) {
    val auth = FirebaseAuth.getInstance()
    val currentUser = auth.currentUser

    if (currentUser == null || currentUser.email != "admin@mail.example") {
        // حماية إضافية للأدمن
        LaunchedEffect(Unit) { onBack() }
        return
    }

    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val scrollState = rememberScrollState()

    // حالة سعر الصرف
    var sypBuy by remember { mutableStateOf("") }
    var sypSell by remember { mutableStateOf("") }

    // حقول إدخال إضافية للوحة
    var inputThree by remember { mutableStateOf("") }
    var inputFour by remember { mutableStateOf("") }

    // إحصائيات المستخدمين
    var totalUsersCount by remember { mutableStateOf(0) }
    var vipUsersCount by remember { mutableStateOf(0) }

    // جلب البيانات عند فتح الشاشة
    LaunchedEffect(Unit) {
        // استبدال أحداث التقويم الأسبوعية
        FirebaseCalendarService.replaceWeeklyEventsDec09Dec10()

        FirebaseDatabase.getInstance().getReference("app_config/rates/syp")
            .get().addOnSuccessListener { snap ->
                sypBuy = snap.child("buy").value?.toString() ?: ""
                sypSell = snap.child("sell").value?.toString() ?: ""
            }
        // متابعة عدد المستخدمين ومشتركي VIP
        FirebaseDatabase.getInstance().getReference("users")
            .addValueEventListener(object : com.google.firebase.database.ValueEventListener {
                override fun onDataChange(snap: com.google.firebase.database.DataSnapshot) {
                    var total = 0
                    var vip = 0
                    for (child in snap.children) {
                        total++
                        val sub = child.child("subscription").value?.toString() ?: "BASIC"
                        if (sub == "PRO" || sub == "ULTIMATE") {
                            vip++
                        }
                    }
                    totalUsersCount = total
                    vipUsersCount = vip
                }
                override fun onCancelled(error: com.google.firebase.database.DatabaseError) {}
            })
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("لوحة تحكم المدير (Admin Panel)", color = PastelHeader, fontWeight = FontWeight.ExtraBold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Rounded.ArrowBack, contentDescription = "خلف", tint = PastelTextLight)
                    }
                },
                actions = {
                    Button(
                        onClick = onAddSignal,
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
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // إحصائيات المستخدمين
            Text(
                text = "\uD83D\uDC65 عدد المستخدمين: $totalUsersCount — مشتركو VIP: $vipUsersCount",
                color = PastelTextLight,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )

            // 0. صف الإجراءات السريعة
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Button(
                    onClick = onAction3,
                    colors = ButtonDefaults.buttonColors(containerColor = PastelAqua.copy(alpha = 0.15f)),
                    shape = RoundedCornerShape(12.dp),
                    modifier = Modifier.weight(1f)
                ) {
                    Text("\uD83C\uDF1F \u0627\u0641\u062a\u062a\u0627\u062d \u062d\u0633\u0627\u0628\u0627\u062a \u062a\u0648\u0635\u064a\u0627\u062a VIP", color = PastelAqua, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold)
                }
                OutlinedButton(
                    onClick = {
                        scope.launch { snackbarHostState.showSnackbar("\u062a\u0645\u062a \u0627\u0644\u0645\u0633\u062d \u0627\u0644\u0633\u062d\u0627\u0628\u064a \u0644\u0644\u062a\u0648\u0635\u064a\u0627\u062a \u0627\u0644\u0645\u0646\u062a\u0647\u064a\u0629 \u0648\u0627\u0644\u0645\u0646\u0627\u0628\u0636\u0629 \u0628\u0646\u062c\u0627\u0671\u062d! \uD83D\uDD17") }
                    },
                    shape = RoundedCornerShape(12.dp),
                    modifier = Modifier.weight(1f),
                    border = BorderStroke(1.dp, PastelCoral.copy(alpha = 0.4f)),
                    contentPadding = PaddingValues(horizontal = 4.dp, vertical = 6.dp)
                ) {
                    Text("\uD83E\uDDF9 \u062d\u0630\u0641 \u0627\u0644\u062a\u0648\u0635\u064a\u0627\u062a \u0627\u0644\u0642\u062f\u064a\u0645\u0629", color = PastelCoral, fontSize = 10.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                }
            }

            // 1. إدارة سعر الصرف اليدوي
            AdminSectionCard(title = "\uD83D\uDCB1 إدارة صرف الليرة اليدوي (SYP)", color = PastelYellow) {
                Text(
                    text = "تستخدم هذه الأسعار حصراً لمن لا يملك كيان H.O.T وتظهر في الحاسبة فقط.",
                    color = PastelTextMuted,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(bottom = 12.dp)
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    OutlinedTextField(
                        value = sypBuy,
                        onValueChange = { sypBuy = it },
                        label = { Text("سعر الشراء للدولار") },
                        modifier = Modifier.weight(1f),
                        leadingIcon = { Icon(Icons.Rounded.ArrowUpward, contentDescription = null, tint = PastelYellow) }
                    )
                    OutlinedTextField(
                        value = sypSell,
                        onValueChange = { sypSell = it },
                        label = { Text("سعر البيع للدولار") },
                        modifier = Modifier.weight(1f),
                        leadingIcon = { Icon(Icons.Rounded.ArrowDownward, contentDescription = null, tint = PastelYellow) }
                    )
                }
                Spacer(Modifier.height(16.dp))
                Button(
                    onClick = {
                        val buy = sypBuy.toDoubleOrNull()
                        val sell = sypSell.toDoubleOrNull()
                        if (buy != null && sell != null) {
                            FirebaseDatabase.getInstance().getReference("app_config/rates/syp")
                                .setValue(mapOf("buy" to buy, "sell" to sell, "lastUpdated" to System.currentTimeMillis()))
                                .addOnSuccessListener {
                                    scope.launch { snackbarHostState.showSnackbar("تم تحديث سعر الصرف الليرة اليدوي بنجاح.") }
                                }
                        } else {
                            scope.launch { snackbarHostState.showSnackbar("يرجى إدخال كميات رقمية صحيحة للأسعار.") }
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = PastelYellow),
                    shape = RoundedCornerShape(12.dp),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("حفظ تعديل سعر الليرة", color = AppColors.background, fontWeight = FontWeight.Bold)
                }
            }

            // 2. نشر توصية يدوية
            AdminSectionCard(title = "\uD83D\uDD2E تحليل البيانات والتوصيات المخصصة (Premium AI Signals)", color = PastelMint) {
                val currentSymbol = remember { mutableStateOf("EURUSD") }
                val currentType = remember { mutableStateOf("CALL") }
                val currentEntry = remember { mutableStateOf("") }
                val currentTp1 = remember { mutableStateOf("") }
                val currentSl = remember { mutableStateOf("") }

                Text(
                    text = "إدخال الصفقة اليدوية لتوليد صورة بانر مهنية بتقنيات الجيل الرابع للموظفين والعملاء.",
                    color = PastelTextMuted,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(bottom = 12.dp)
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    OutlinedTextField(
                        value = currentSymbol.value,
                        onValueChange = { currentSymbol.value = it.uppercase() },
                        label = { Text("أصل (EURUSD)") },
                        modifier = Modifier.weight(1f)
                    )
                    FilterChip(
                        selected = currentType.value == "CALL",
                        onClick = { currentType.value = "CALL" },
                        label = { Text("Call (UP)", fontWeight = FontWeight.ExtraBold) }
                    )
                    FilterChip(
                        selected = currentType.value == "PUT",
                        onClick = { currentType.value = "PUT" },
                        label = { Text("Put (DN)", fontWeight = FontWeight.ExtraBold) }
                    )
                }
                Spacer(Modifier.height(12.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    OutlinedTextField(
                        value = currentEntry.value,
                        onValueChange = { currentEntry.value = it },
                        label = { Text("سعر الدخول") },
                        modifier = Modifier.weight(1f)
                    )
                    OutlinedTextField(
                        value = currentTp1.value,
                        onValueChange = { currentTp1.value = it },
                        label = { Text("هدف أول (TP1)") },
                        modifier = Modifier.weight(1f)
                    )
                    OutlinedTextField(
                        value = currentSl.value,
                        onValueChange = { currentSl.value = it },
                        label = { Text("وقف خسارة (SL)") },
                        modifier = Modifier.weight(1f)
                    )
                }
                Spacer(Modifier.height(16.dp))
                Button(
                    onClick = {
                        val e = currentEntry.value.toDoubleOrNull()
                        val t1 = currentTp1.value.toDoubleOrNull()
                        val s = currentSl.value.toDoubleOrNull()
                        if (e != null && t1 != null && s != null) {
                            val signalId = "admin_signal_${System.currentTimeMillis()}"
                            val signalMap = mapOf(
                                "id" to signalId,
                                "symbol" to currentSymbol.value,
                                "assetType" to "Forex",
                                "marketType" to "فوركس",
                                "type" to currentType.value,
                                "entryPrice" to e,
                                "takeProfit1" to t1,
                                "takeProfit2" to t1 * 1.022, // مشتق من الهدف الأول
                                "takeProfit3" to t1 * 1.04,
                                "stopLoss" to s,
                                "timestamp" to System.currentTimeMillis(),
                                "isVip" to false,
                                "isActive" to true,
                                "hasAlerted" to false,
                                "status" to "PENDING"
                            )
                            FirebaseDatabase.getInstance().getReference("signals").child(signalId)
                                .setValue(signalMap)
                                .addOnSuccessListener {
                                    scope.launch {
                                        snackbarHostState.showSnackbar("تم نشر الصفقة بنجاح!")
                                    }
                                }
                        } else {
                            scope.launch { snackbarHostState.showSnackbar("يرجى تعبئة أرقام الدخول والأهداف والخسارة المخصصة.") }
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = PastelMint, contentColor = AppColors.background),
                    shape = RoundedCornerShape(12.dp),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Icon(Icons.Rounded.Add, contentDescription = null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(8.dp))
                    Text("نشر التوصية", fontWeight = FontWeight.Black)
                }
            }

            // 3. إدارة الإعلانات
            AdminSectionCard(title = "\uD83D\uDCE2 مركز البث الاستثماري وإدارة الإعلانات (Targeting)", color = PastelAqua) {
                AdvertisementAdmin(snackbarHostState)
            }

            // 4. الطلبات البنكية
            AdminSectionCard(title = "\uD83D\uDCBC النظام البنكي: التدفق النقدي اليومي الحقيقي", color = PastelMint) {
                BankRequestsAdmin(snackbarHostState)
            }

            // 5. موافقة اشتراكات VIP المعلقة
            AdminSectionCard(title = "\u2705 طلبات الاشتراك VIP المعلقة (موافقة وشحن)", color = PastelYellow) {
                VipPendingPanel(snackbarHostState)
            }

            // 6. إدارة المستخدمين (شحن الرصيد والاشتراكات)
            AdminSectionCard(title = "\uD83D\uDC64 إدارة حركة العملاء، المحافظ والاشتراكات", color = PastelCoral) {
                UserManagementSection(snackbarHostState)
            }

            Spacer(modifier = Modifier.height(80.dp))
        }
    }
}

// ======================================================
// بنية الأقسام الفرعية للإدارة
// ======================================================

@Composable
fun AdminSectionCard(
    title: String,
    color: Color,
    content: @Composable ColumnScope.() -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = AppColors.surface),
        border = BorderStroke(1.dp, color.copy(alpha = 0.2f))
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                color = color,
                fontSize = 16.sp,
                fontWeight = FontWeight.Black
            )
            Spacer(Modifier.height(16.dp))
            content()
        }
    }
}

// ======================================================
// إدارة المستخدمين وشحن المحافظ
// ======================================================

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UserManagementSection(snackbarHostState: SnackbarHostState) {
    val searchEmail = remember { mutableStateOf("") }
    val searchedUser = remember { mutableStateOf<Map<String, Any>?>(null) }
    val userId = remember { mutableStateOf("") }
    val pointsToAdd = remember { mutableStateOf("") }
    val balanceToAdd = remember { mutableStateOf("") }
    val usdtToAdd = remember { mutableStateOf("") }
    val updateReason = remember { mutableStateOf("\u0634\u062d\u0646 \u0631\u0635\u064a\u062f") }
    val vipDaysToAdd = remember { mutableStateOf("") }
    val scopeLocal = rememberCoroutineScope()

    // تسجيل عملية شحن في سجل محفظة المستخدم
    suspend fun logAdminTransaction(uid: String, amount: Double, currency: String, description: String) {
        val trxNode = FirebaseDatabase.getInstance().getReference("wallet_transactions/$uid").push()
        trxNode.setValue(mapOf(
            "id" to trxNode.key,
            "type" to "RECHARGE",
            "amount" to amount,
            "currency" to currency,
            "status" to "COMPLETED",
            "date" to System.currentTimeMillis(),
            "description" to description
        )).await()
    }

    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // حقل البحث
        OutlinedTextField(
            value = searchEmail.value,
            onValueChange = { searchEmail.value = it },
            label = { Text("بريد الوكيل أو العميل إلكترونياً (Email)") },
            modifier = Modifier.fillMaxWidth(),
            trailingIcon = {
                IconButton(onClick = {
                    scopeLocal.launch {
                        val snapshot = try {
                            FirebaseDatabase.getInstance().getReference("users")
                                .orderByChild("email").equalTo(searchEmail.value.trim())
                                .get().await()
                        } catch (e: Exception) {
                            snackbarHostState.showSnackbar("تعذر البحث عن المستخدم.")
                            return@launch
                        }
                        val found = snapshot.children.firstOrNull()
                        if (found != null) {
                            userId.value = found.key ?: ""
                            @Suppress("UNCHECKED_CAST")
                            searchedUser.value = found.value as? Map<String, Any>
                        } else {
                            userId.value = ""
                            searchedUser.value = null
                            snackbarHostState.showSnackbar("لم يتم العثور على مستخدم بهذا البريد.")
                        }
                    }
                }) {
                    Icon(Icons.Rounded.Search, contentDescription = null)
                }
            }
        )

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
                                val amount = balanceToAdd.value.toDoubleOrNull()
                                if (amount == null) {
                                    snackbarHostState.showSnackbar("يرجى إدخال مبلغ صحيح.")
                                    return@launch
                                }
                                logAdminTransaction(userId.value, amount, "USD", updateReason.value)
                                balanceToAdd.value = ""
                                snackbarHostState.showSnackbar("تم شحن الرصيد بنجاح.")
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
                                logAdminTransaction(userId.value, amount, "USDT", updateReason.value)
                                usdtToAdd.value = ""
                                snackbarHostState.showSnackbar("تم شحن رصيد USDT بنجاح.")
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
                                val points = pointsToAdd.value.toIntOrNull()
                                if (points == null) {
                                    snackbarHostState.showSnackbar("يرجى إدخال عدد نقاط صحيح.")
                                    return@launch
                                }
                                val ref = FirebaseDatabase.getInstance().getReference("users/${userId.value}/points")
                                val current = (ref.get().await().value as? Number)?.toInt() ?: 0
                                ref.setValue(current + points).await()
                                pointsToAdd.value = ""
                                snackbarHostState.showSnackbar("تمت إضافة النقاط بنجاح.")
                            }
                        }) { Text("إضافة") }
                    }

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
                                        val base = maxOf((user["vipExpiry"] as? Number)?.toLong() ?: 0L, now)
                                        FirebaseDatabase.getInstance().getReference("users/${userId.value}")
                                            .updateChildren(mapOf(
                                                "subscription" to selectedPlan.value,
                                                "vipExpiry" to base + days * 24L * 60 * 60 * 1000
                                            )).await()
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
                                FirebaseDatabase.getInstance().getReference("users/${userId.value}/subscription")
                                    .setValue("BASIC").await()
                                snackbarHostState.showSnackbar("تم إلغاء اشتراك المستخدم.")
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
