/*
 * Returns a new context whose resources follow the given locale. It copies the current
 * configuration and sets the locale on the copy, so the passed context and its configuration stay
 * unchanged.
 */
package com.quametro.freevpn.util

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object MyContextWrapper {
    fun wrap(context: Context, locale: Locale): Context {
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }
}
