/*
 * Admin card that loads up to two academy course entries from the Firebase Realtime Database node
 * app_config/academy_courses, lets the admin edit a playlist link and title for each, and writes
 * them back. On entering composition, a one-time effect reads the node and falls back to
 * AcademyRepository.DEFAULT_COURSES when the read fails or yields nothing. The save button turns
 * non-blank links into playlist IDs and rejects the whole save if none remain or any link fails to
 * parse. Otherwise it overwrites the node with the new list, and the saving flag keeps the button
 * disabled while the write is in flight.
 */
package com.example.technoprofit.ui.screens.admin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.School
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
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

import com.example.technoprofit.data.remote.AcademyCourseConfig
import com.example.technoprofit.data.remote.AcademyRepository
import com.example.technoprofit.ui.theme.AppColors
import com.google.firebase.database.FirebaseDatabase

import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

@Composable
fun AcademyPlaylistsAdminSection(snackbarHostState: SnackbarHostState) {
    val coroutineScope = rememberCoroutineScope()
    // Remembered so every recomposition reuses one reference; the same node is both read on load
    // and fully replaced on save.
    val ref = remember { FirebaseDatabase.getInstance().getReference("app_config/academy_courses") }
    var link1 by remember { mutableStateOf("") }
    var title1 by remember { mutableStateOf("") }
    var link2 by remember { mutableStateOf("") }
    var title2 by remember { mutableStateOf("") }
    // Set true only after validation passes and reset in the finally block, so the button
    // re-enables whether the write succeeds or throws.
    var saving by remember { mutableStateOf(false) }
    // The Unit key makes this run once per entry into composition. Loaded values assign straight
    // into the fields, so anything typed before the read finishes is overwritten.
    LaunchedEffect(Unit) {
        val courses = try {
            // Any exception, whether from the network read or from mapping a child, becomes an
            // empty list, and the ifEmpty below then substitutes the defaults. Only the first two
            // courses are shown; further children are ignored here.
            ref.get().await().children.mapNotNull { it.getValue(AcademyCourseConfig::class.java) }
        } catch (e: Exception) { emptyList() }
            .ifEmpty { AcademyRepository.DEFAULT_COURSES }
        // The link field is filled with the stored playlistId, not the original URL.
        courses.getOrNull(0)?.let { link1 = it.playlistId; title1 = it.title }
        courses.getOrNull(1)?.let { link2 = it.playlistId; title2 = it.title }
    }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.08f)),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.3f))
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.School, null, tint = MaterialTheme.colorScheme.primary)
                Spacer(Modifier.width(12.dp))
                Text("قوائم تشغيل الأكاديمية 🎓", color = AppColors.onSurface, fontWeight = FontWeight.Bold)
            }
            Text("الصق رابط قائمة التشغيل. اترك الاسم فارغاً لاستخدام اسم القائمة من يوتيوب.",
                color = Color.Gray, fontSize = 11.sp)

            Text("الدورة الأولى", color = AppColors.onSurface, fontSize = 12.sp)
            OutlinedTextField(
                value = link1, onValueChange = { link1 = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("رابط قائمة التشغيل") },
                singleLine = true
            )
            OutlinedTextField(
                value = title1, onValueChange = { title1 = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("اسم الدورة (اختياري)") },
                singleLine = true
            )

            Text("الدورة الثانية", color = AppColors.onSurface, fontSize = 12.sp)
            OutlinedTextField(
                value = link2, onValueChange = { link2 = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("رابط قائمة التشغيل") },
                singleLine = true
            )
            OutlinedTextField(
                value = title2, onValueChange = { title2 = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("اسم الدورة (اختياري)") },
                singleLine = true
            )

            // Example: link1 is valid and link2 is blank, so pairs has one entry and the node
            // becomes a one-element list. If both links are blank, pairs is empty, the error
            // snackbar shows and nothing is written.
            Button(
                onClick = {
                    val pairs = listOf(link1 to title1, link2 to title2)
                        .filter { it.first.isNotBlank() }
                        .map { (link, title) ->
                            AcademyRepository.extractPlaylistId(link) to title.trim()
                        }
                    if (pairs.isEmpty() || pairs.any { it.first == null }) {
                        coroutineScope.launch {
                            snackbarHostState.showSnackbar("رابط قائمة التشغيل غير صحيح")
                        }
                        // Returns before saving is set, so the button stays enabled for another
                        // attempt.
                        return@Button
                    }
                    saving = true
                    coroutineScope.launch {
                        try {
                            // setValue replaces the whole node with a list keyed by index. A
                            // course whose link was cleared is therefore deleted, and any children
                            // beyond the saved entries are erased. The !! cannot throw because
                            // null IDs were rejected above.
                            ref.setValue(pairs.map {
                                mapOf("playlistId" to it.first!!, "title" to it.second)
                            }).await()
                            snackbarHostState.showSnackbar("تم حفظ قوائم الأكاديمية ✅")
                        } catch (e: Exception) {
                            // If the exception has no message, the interpolation prints the text
                            // null.
                            snackbarHostState.showSnackbar("فشل الحفظ: ${e.message}")
                        } finally { saving = false }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !saving
            ) { Text("حفظ قوائم التشغيل") }
        }
    }
}
