/*
 * Returns the activity's ViewModelStore on each call, scoping view models to that activity.
 */
package com.quametro.freevpn.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class MainActivityViewModelStoreProducer(
    private val activity: ComponentActivity,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
