/*
 * Shows a broadcast form inside a column: two text fields for the title and the body, then a send
 * button. The caller owns the title and body states, the coroutine scope and the snackbar host.
 * Each edit writes straight into those states, so the caller always holds the current text. On
 * click, the button reads both states and launches either sendBroadcast or
 * showTitleRequiredSnackbar in the caller's scope. Both calls report through the same snackbar
 * host state.
 */
package com.example.technoprofit.ui.screens.admin

import androidx.compose.foundation.layout.ColumnScope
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
import com.example.technoprofit.ui.theme.AppColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun ColumnScope.AdminScreenBroadcastSection(
    scope: CoroutineScope,
    broadcastTitle: MutableState<String>,
    broadcastBody: MutableState<String>,
    snackbarHostState: SnackbarHostState
) {
                OutlinedTextField(
                    value = broadcastTitle.value,
                    onValueChange = remember {
                        { newTitle: String -> broadcastTitle.value = newTitle }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("عنوان الإشعار") },
                    singleLine = true
                )

                Spacer(modifier = Modifier.height(8.dp))

                OutlinedTextField(
                    value = broadcastBody.value,
                    onValueChange = remember {
                        { newBody: String -> broadcastBody.value = newBody }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("نص الرسالة") },
                    minLines = 2
                )

                Spacer(modifier = Modifier.height(12.dp))

                Button(
                    onClick = remember(scope) {
                        send@{
                            // Title and body are both required; otherwise only a warning is shown.
                            val hasTitle = !broadcastTitle.value.isBlank()
                            val hasBody = !broadcastBody.value.isBlank()
                            if (hasTitle && hasBody) {
                                // The MutableState objects themselves are passed, not their
                                // current strings, so sendBroadcast can read and write them.
                                scope.launch { sendBroadcast(snackbarHostState, broadcastTitle, broadcastBody) }
                                // Returning here keeps the warning launch below from also running
                                // after a valid send.
                                return@send
                            }
                            scope.launch { showTitleRequiredSnackbar(snackbarHostState) }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = AppColors.primary),
                    shape = RoundedCornerShape(12.dp),
                    content = { Text("إرسال") }
                )
}
