package com.cylerex.translate.base.view.wheel

import kotlinx.coroutines.flow.FlowCollector

// Flow error handler: prints the stack trace of the failure.
val printError: suspend FlowCollector<Int>.(Throwable) -> Unit = { error -> error.printStackTrace() }
