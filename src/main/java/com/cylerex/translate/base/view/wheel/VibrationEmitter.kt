/*
 * Flow collector that hands each emitted integer to the wheel view's vibrator as a duration.
 */
package com.cylerex.translate.base.view.wheel

import kotlinx.coroutines.flow.FlowCollector

class VibrationEmitter(private val view: WheelView) : FlowCollector<Int> {

  override suspend fun emit(value: Int) {
    // Does nothing when the view's vibrator is null; the Int value is widened to Long for the
    // call.
    view.vibrator?.vibrate(value.toLong())
  }
}
