/*
 * Reads display settings from TinyDB and maps a server name to its flag drawable. For example,
 * "United States" looks up flag_united_states. getIdentifier returns 0 when no such drawable
 * exists, which selects flag_default. A language code such as "fr" becomes Locale("fr").
 */
package com.quametro.freevpn.util

import android.content.Context
import androidx.core.content.ContextCompat
import com.quametro.freevpn.R
import java.util.Locale

object Utils {
    /**
     * Returns false until dark_mode has been stored.
     */
    fun getDarkModeStatus(context: Context) = TinyDB(context).getBoolean("dark_mode")

    /** The stored language, else the device's locale. */
    fun getLocale(context: Context): Locale =
        TinyDB(context).getString("language").let { if (it.isEmpty()) Locale.getDefault() else Locale(it) }

    /** The drawable flag_<server name, lower case, _ for spaces>, else flag_default. */
    fun getFlag(context: Context, name: String) = ContextCompat.getDrawable(
        context,
        context.resources.getIdentifier("flag_" + name.lowercase().replace(' ', '_'), "drawable", context.packageName)
            .takeIf { it != 0 } ?: R.drawable.flag_default
    )
}
