/*
 * On dispose, detaches the lifecycle observer first and then calls stopObserving on the view
 * model.
 */
package com.example.technoprofit.ui.screens.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val homeViewModel: HomeViewModel
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        homeViewModel.stopObserving()
    }
}
