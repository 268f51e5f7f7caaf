package app.analytics

import androidx.annotation.RestrictTo

/**
 * Shared mutable map; tracked events don't use it, as each builds its own map of params.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
object AnalyticsState {
    @JvmField
    val params = hashMapOf<String, String>()
}
