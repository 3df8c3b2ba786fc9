/*
 * Lists selectable app themes, each with an Arabic display label.
 */
package com.example.technoprofit.ui.screens.profile

enum class AppTheme(val labelAr: String) {
    SYSTEM("تلقائي"),
    LIGHT("فاتح"),
    DARK("كحلي (هوية TP)"),
    GOLD("أسود وذهبي")
}
