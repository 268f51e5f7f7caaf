/*
 * Calls the owner producer on each invoke and returns that owner's ViewModelStore, so the owner is
 * resolved late rather than at construction.
 */
package com.cylerex.translate.camera

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
