/*
 * Producer that asks its owner producer anew on each call and returns its ViewModelStore.
 */
package com.cylerex.translate.ocr.result

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(private val ownerProducer:()->ViewModelStoreOwner) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
