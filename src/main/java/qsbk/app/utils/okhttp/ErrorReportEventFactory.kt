/*
 * Gives OkHttp a fresh ErrorReportEventListener for each call it creates.
 */
package qsbk.app.utils.okhttp

import okhttp3.Call
import okhttp3.EventListener

class ErrorReportEventFactory : EventListener.Factory {
    override fun create(call: Call): EventListener {
        return ErrorReportEventListener()
    }
}
