package app.analytics

import androidx.annotation.RestrictTo

/**
 * Shared mutable map reused across events; it is cleared and refilled on every tracked call.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
object AnalyticsState {
    @JvmField
    val params = hashMapOf<String, String>()
}
