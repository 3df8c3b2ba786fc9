package com.example.technoprofit.data.model

/** يقسّم النص المفصول بفواصل أو أسطر جديدة إلى قائمة */
fun String.toLevels(): List<String> =
    split(',', '\u060c', '\n')
        .map { it.trim() }
        .filter { it.isNotEmpty() }
