package gl

interface Bindable {
    fun bind()
    fun unbind()
}

/**
 * Runs the block with the object bound, and unbinds it afterwards even when the block throws.
 */
inline fun <T> withBinding(bindable: Bindable, block: () -> T): T {
    // bind is outside the try, so a failing bind is never followed by unbind.
    bindable.bind()
    try {
        return block()
    } finally {
        bindable.unbind()
    }
}
