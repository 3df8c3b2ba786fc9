package com.example.technoprofit.data.remote

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import kotlinx.coroutines.tasks.await

/** One read of the whole node (no query, no listener left behind). */
suspend fun DatabaseReference.readFull(): DataSnapshot = get().await()
