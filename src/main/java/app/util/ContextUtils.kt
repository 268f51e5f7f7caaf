/*
 * Context helpers for a network check, a clipboard copy and a camera preference write, plus a
 * builder that turns requested language codes into a locale list ordered by the device language.
 */
package app.util

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.core.os.LocaleListCompat
import java.util.Locale

fun Context.isNetworkAvailable(): Boolean {
    val cm = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // From API 23 the active network counts only with Wi-Fi, cellular, Ethernet or Bluetooth
    // transport; any other transport falls through to false.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val network = cm.activeNetwork?:return false
        val connection = cm.getNetworkCapabilities(network)?:return false
        if (connection.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
           return true
        }
        if (connection.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return true
        }
        if (connection.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return true
        }
        if (connection.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
            return true
        }
    } else {
        // Before API 23 the NetworkInfo connection state decides, and no active network means
        // false.
        cm.activeNetworkInfo?.let { network ->
            return network.isConnected()
        } ?: return false
    }
    return false
}

fun Context.copyToClipboard(label: CharSequence, text: CharSequence){
    try {
        // The clip label is prefixed with the package name, so label "result" becomes
        // "<package>_result".
        val key: CharSequence = "${this.packageName}_$label"
        val clipboard = this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(key, text)
        clipboard.setPrimaryClip(clip)
    }catch(e:Exception){
        e.printStackTrace()
    }
}

fun putCameraPreference(context: Context,preferKey:String,value:String){
    val sharedPreferences = context.getSharedPreferences("prefer_camera", Context.MODE_PRIVATE)
    // apply() writes in the background, so the value may not be on disk yet when this returns.
    sharedPreferences.edit().putString(preferKey,value).apply()
}

/**
 * 注意需要处理东亚语言获取差异问题
 * */
@SuppressLint("ConstantLocale")
fun buildLocaleList(vararg languages: String): LocaleListCompat {
    // Joining leaves a trailing comma, so ("en", "fr") gives "en,fr,".
    val languagesString = StringBuilder()
    languages.forEach { lang ->
        languagesString.append(lang).append(",")
    }
    val joinedLanguages = languagesString.toString()
    // The device language picks one LanguageCodes order list, and that list alone fixes the order
    // of the result.
    val default = Locale.getDefault().run {
        when (this.language) {
            "zh", "zh-CN" -> LanguageCodes.chineseOrder
            "fr" -> LanguageCodes.frenchOrder
            "de" -> LanguageCodes.germanOrder
            "ko" -> LanguageCodes.koreanOrder
            "ja" -> LanguageCodes.japaneseOrder
            "pt" -> LanguageCodes.portugueseOrder
            "es" -> LanguageCodes.spanishOrder
            else -> LanguageCodes.defaultOrder
        }
    }
    var trimmedLanguages = emptyList<String>()
    val regexp = Regex(",")
    val split = regexp.split(joinedLanguages, 0)
    // Walking back from the end drops trailing empty entries: "en,fr," splits to [en, fr, ""], the
    // last non-empty entry is at index 1, so take(2) gives [en, fr]; if every entry is empty the
    // list stays empty.
    var iterator = split.listIterator(split.size)
    while (iterator.hasPrevious()) {
        if (iterator.previous().isNotEmpty()) {
            trimmedLanguages = split.take(iterator.nextIndex() + 1)
            break
        }
    }
    val languagesArray = trimmedLanguages.toTypedArray()
    val languageTags = StringBuilder()
    // Only codes found in both lists survive, in the order of the default list rather than the
    // arguments; codes missing from it are dropped.
    default.forEach { lang ->
        languagesArray.firstOrNull { it == lang }?.let { language ->
            languageTags.append(language).append(",")
        }
    }
   // dropLast(1) removes the final comma; with no matches the tag string is empty.
   return LocaleListCompat.forLanguageTags(languageTags.dropLast(1).toString())
}
