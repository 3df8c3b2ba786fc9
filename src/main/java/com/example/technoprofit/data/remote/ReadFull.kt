package com.example.technoprofit.data.remote

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import kotlinx.coroutines.tasks.await

/** One full read of a node, as the services call it. */
suspend fun DatabaseReference.readFull(): DataSnapshot = get().await()
