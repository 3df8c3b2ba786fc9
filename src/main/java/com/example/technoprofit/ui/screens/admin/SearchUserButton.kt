/*
 * Renders a search icon button that looks up a user by exact email under the users node. On click
 * it launches a coroutine in the supplied scope and awaits a one-shot query. A match sets
 * userFound and userId together, which later actions such as a balance top-up read. No match
 * clears both and shows a snackbar. Any exception, such as a denied read, is only reported and
 * leaves the state as it was.
 */
package com.example.technoprofit.ui.screens.admin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class SearchUserButton(
    private val userEmail: MutableState<String>,
    private val userId: MutableState<String>,
    private val userFound: MutableState<Map<String, Any>?>,
    private val snackbarHostState: SnackbarHostState,
    private val scope: CoroutineScope
) {
    @Composable
    operator fun invoke() {
        IconButton(
            onClick = {
                scope.launch {
                    try {
                        val ref = FirebaseDatabase.getInstance().getReference("users")
                        // equalTo compares the whole stored email with the field text exactly, so
                        // partial text finds nothing.
                        val query = ref.orderByChild("email").equalTo(userEmail.value)
                        val snapshot = query.get().await()

                        if (snapshot.exists()) {
                            // When several users share the email, only the first child in query
                            // order is used.
                            val foundUser = snapshot.children.first()
                            // If the node is not a map, the safe cast leaves userFound null while
                            // userId below is still set.
                            userFound.value = foundUser.value as? Map<String, Any>
                            userId.value = foundUser.key ?: ""
                        } else {
                            // Clearing the id as well stops a later top-up from targeting the
                            // previously found user, since that action rejects an empty id.
                            userId.value = ""
                            userFound.value = null
                            snackbarHostState.showSnackbar("المستخدم غير موجود!")
                        }

                    } catch (e: Exception) {
                        snackbarHostState.showSnackbar("خطأ صلاحيات: ${e.message}")
                    }
                }
            }
        ) {
            Icon(imageVector = Icons.Default.Search, contentDescription = "بحث")
        }
    }
}
