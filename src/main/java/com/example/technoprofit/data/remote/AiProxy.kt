/*
 * Builds calls to the AI gateway: a URL that carries the chosen model as a query parameter, a
 * Bearer header from the signed-in Firebase user's ID token, and Arabic user messages for HTTP
 * error codes.
 */
package com.example.technoprofit.data.remote

import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth

import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

object AiProxy {

    private const val ENDPOINT = "https://ai-gateway.example/api/ai"

    fun url(model: String): String = "$ENDPOINT?model=$model"

    /**
     * يُرجع Authorization header بتوكن المستخدم الحالي. يجب استدعاؤها
     * على خيط خلفي (خارج الـ main dispatcher) لأنها تنتظر التوكن بنداء
     * blocking لـ Tasks.await.
     */
    @Throws(InterruptedException::class, ExecutionException::class, TimeoutException::class)
    fun authHeader(): String {
        // With nobody signed in, this throws IllegalStateException, which is not among the
        // declared exceptions.
        val user = FirebaseAuth.getInstance().currentUser
            ?: throw IllegalStateException("سجّل دخول لتستعمل الذكاء الاصطناعي")
        // Passing false reuses the current token unless it has expired; the wait is capped at 20
        // seconds and then throws TimeoutException.
        val token = Tasks.await(user.getIdToken(false), 20L, TimeUnit.SECONDS)
            .token ?: throw IllegalStateException("سجّل دخول من جديد")
        return "Bearer $token"
    }

    /**
     * Any other code, such as 500, gets a generic message that includes the number.
     */
    fun errorMessage(code: Int): String = when (code) {
        401 -> "سجّل دخول من جديد"
        403 -> "فعّل إيميلك أولاً لتستعمل الذكاء الاصطناعي"
        429 -> "طلبات كتير ورا بعض، استنى دقيقة وجرّب"
        503 -> "خدمة الذكاء الاصطناعي متوقفة مؤقتاً"
        else -> "تعذّر الاتصال بخدمة الذكاء الاصطناعي ($code)"
    }
}
