package pt.aldalor.backend.services

/**
 * Told once when a call to the back-office ends: null on success, otherwise the error.
 */
interface Listener<T> {
    fun onResponse(response: T?)
}
