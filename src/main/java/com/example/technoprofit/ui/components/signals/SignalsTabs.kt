package com.example.technoprofit.ui.components.signals

import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.example.technoprofit.R

/** Tab 0: free signals, tab 1: VIP signals. */
@Composable
fun SignalsTabs(selectedTab: Int, onTabSelected: (Int) -> Unit) {
    TabRow(selectedTabIndex = selectedTab) {
        listOf(R.string.free_signals, R.string.vip_signals).forEachIndexed { index, label ->
            Tab(selected = selectedTab == index, onClick = { onTabSelected(index) }, text = { Text(stringResource(label)) })
        }
    }
}
