// A plain stand-in for the ads mediation SDK's main-thread helper; no ad network reached.
package com.cleversolutions.basement

import android.os.Handler
import android.os.Looper

object CASHandler {
    private val handler = Handler(Looper.getMainLooper())

    fun main(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else handler.post(block)
    }
}
