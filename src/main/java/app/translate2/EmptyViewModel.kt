package app.translate2

import androidx.lifecycle.ViewModel

/**
 * Has no state or behaviour of its own.
 */
class EmptyViewModel : ViewModel()
