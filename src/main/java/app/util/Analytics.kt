/*
 * Sends analytics events as local broadcasts with action ACTION_DATA_ANALYSIS, carrying the event
 * id and an optional params map, for a receiver registered with LocalBroadcastManager. Both
 * overloads return at once when the app runs under a monkey test.
 */
package app.util

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.util.HashMap

object Analytics {
    @JvmStatic
    @JvmOverloads
    fun trackEvent(context: Context,eventId: String,key:String?=null,value:String?=null) {
        if (ActivityManager.isUserAMonkey()) {
            return
        }
        Log.d("hitranslation_event","event:$eventId key:$key value:$value")
        // Each event gets its own map, so a later event never changes the params of an earlier
        // intent that is still waiting to be delivered.
        val params = HashMap<String, String>()

        val localBroadcastManager = LocalBroadcastManager.getInstance(context)
        val intent = Intent("ACTION_DATA_ANALYSIS")
        intent.putExtra("EXTRA_EVENT_ID", eventId)
        // Params go on the intent only when both key and value are given; either one alone sends
        // the bare event id.
        if (key != null && value != null) {
            params[key] = value
            intent.putExtra("EXTRA_EVENT_PARAMS", params)
        }
        localBroadcastManager.sendBroadcast(intent)
    }

    @JvmStatic
    fun trackEvent(context: Context,eventId: String,data: HashMap<String,String>) {
        if (ActivityManager.isUserAMonkey()) {
            return
        }
        val localBroadcastManager = LocalBroadcastManager.getInstance(context)
        val intent = Intent("ACTION_DATA_ANALYSIS")
        intent.putExtra("EXTRA_EVENT_ID", eventId)
        // The caller's map is attached as given, even when it is empty.
        intent.putExtra("EXTRA_EVENT_PARAMS", data)

        localBroadcastManager.sendBroadcast(intent)
    }
}
