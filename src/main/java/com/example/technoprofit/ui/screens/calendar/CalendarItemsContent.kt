/*
 * Draws one day cell of a lazy list from the string at the given index: a 55.dp wide rounded
 * column with a fixed label, the day in large black type, a second fixed label and, for the
 * selected day only, a small dot. Every color, the fill, the border and the dot depend on the
 * single isSelected flag, so the selected look changes in one place.
 */
package com.example.technoprofit.ui.screens.calendar

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.technoprofit.ui.theme.AppColors

class CalendarItemsContent(
    private val items: List<Any?>)
{
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int)
    {
        // Each item must be a String; any other element fails this cast, and an index outside the
        // list throws IndexOutOfBoundsException.
        val day = items[index] as String
        // The day "12" is shown as the selected one.
        val isSelected = day == "12"
        // Modifier order matters here: clip comes before background so the tint takes the 12.dp
        // rounded shape, the border uses the same shape, and padding comes last so the 8.dp inset
        // sits inside the tint and border. For example, day "12" gets a primary fill at 10% alpha
        // and a 1.dp primary border, while day "13" gets a transparent fill and a 0.dp transparent
        // border.
        Column(
            modifier = Modifier.width(
                55.dp
            ).clip(
                RoundedCornerShape(
                    12.dp
                )
            ).background(
                if (isSelected) MaterialTheme.colorScheme.primary
                    .copy(
                        alpha = 0.1f
                    ) else Color.Transparent
            ).border(
                if (isSelected) 1.dp else 0.dp,
                if (isSelected) MaterialTheme.colorScheme.primary
                else Color.Transparent,
                RoundedCornerShape(
                    12.dp
                )
            ).padding(
                vertical = 8.dp
            ),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
            content = {
                Text(
                    text = "الثلاثاء",
                    fontSize = 10.sp,
                    color = if (isSelected) MaterialTheme.colorScheme.primary
                    else Color.Gray
                )
                Text(
                    text = day,
                    fontSize = 18.sp,
                    color = if (isSelected) MaterialTheme.colorScheme.primary
                    else AppColors.onSurface,
                    fontWeight = FontWeight.Black
                )
                Text(
                    text = "أغسطس",
                    fontSize = 10.sp,
                    color = if (isSelected) MaterialTheme.colorScheme.primary
                    else Color.Gray
                )
                if (isSelected) {
                    // The dot is added only for the selected day, so that cell is 8.dp taller than
                    // the others: 4.dp of top padding plus the 4.dp dot.
                    Box(
                        modifier = Modifier.padding(top = 4.dp).size(
                            4.dp
                        ).clip(
                            CircleShape
                        ).background(MaterialTheme.colorScheme.primary)
                    )
                }
            }
        )
    }
}
