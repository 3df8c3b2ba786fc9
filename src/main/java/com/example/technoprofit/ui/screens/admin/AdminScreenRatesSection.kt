/*
 * Shows buy and sell rate fields side by side, plus a save button that writes both values to
 * Firebase Realtime Database. Typed text goes into caller-owned MutableState objects. On click, a
 * coroutine in the caller's scope reads both states into a map and writes it to one fixed path. It
 * waits for that write to finish, then reports success or the error message through the shared
 * snackbar host. The values are stored as the raw text strings, so an empty field is saved as an
 * empty string.
 */
package com.example.technoprofit.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.technoprofit.ui.theme.NeonGreen
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

@Composable
fun ColumnScope.AdminScreenRatesSection(
    scope: CoroutineScope,
    sypBuy: MutableState<String>,
    sypSell: MutableState<String>,
    snackbarHostState: SnackbarHostState
) {
                // Each field has weight 1f, so the two split the row width equally after the 12dp
                // gap.
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    OutlinedTextField(
                        value = sypBuy.value,
                        onValueChange = remember {
                            { v: String -> sypBuy.value = v }
                        },
                        label = { Text("شراء") },
                        modifier = Modifier.weight(1f)
                    )
                    OutlinedTextField(
                        value = sypSell.value,
                        onValueChange = remember {
                            { v: String -> sypSell.value = v }
                        },
                        label = { Text("بيع") },
                        modifier = Modifier.weight(1f)
                    )
                }

                Spacer(modifier = Modifier.height(12.dp))

                // Remembered against the scope only, so the click handler keeps its identity
                // across recompositions unless the scope changes.
                Button(
                    onClick = remember(scope) {
                        {
                            scope.launch {
                                // The map is built inside the coroutine, so it holds the field
                                // text at the moment of the click.
                                val map = mapOf(
                                    "buy" to sypBuy.value,
                                    "sell" to sypSell.value
                                )
                                try {
                                    // setValue replaces everything at this path with exactly the
                                    // buy and sell children, and any other child under the node is
                                    // removed.
                                    FirebaseDatabase.getInstance()
                                        .getReference("app_config/rates/syp")
                                        .setValue(map)
                                        .await()
                                    snackbarHostState.showSnackbar("تم التحديث بنجاح ✅")
                                } catch (e: Exception) {
                                    // Any exception lands here. A null message shows as the text
                                    // "null" in the snackbar.
                                    snackbarHostState.showSnackbar("خطأ: ${e.message}")
                                }
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = NeonGreen),
                    shape = RoundedCornerShape(12.dp),
                    content = { Text("حفظ") }
                )
}
