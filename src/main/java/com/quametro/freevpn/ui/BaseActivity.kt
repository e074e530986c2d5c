/*
 * Gives subclasses a theme and locale picked from stored settings: attachBaseContext wraps the
 * incoming context with the locale from Utils.getLocale, and onCreate then sets a dark or light
 * theme based on Utils.getDarkModeStatus. Only a class whose simple name is MainActivity gets the
 * no-action-bar variant, and the toolbar home button acts as back.
 */
package com.quametro.freevpn.ui

import android.content.Context
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import com.quametro.freevpn.R
import com.quametro.freevpn.util.MyContextWrapper
import com.quametro.freevpn.util.Utils

abstract class BaseActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subclasses must call super.onCreate before setContentView, because the theme only
        // affects views inflated after setTheme.
        checkDarkMode()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    private fun checkDarkMode() {
        if (Utils.getDarkModeStatus(this)) {
            if (javaClass.simpleName == "MainActivity")
                setTheme(R.style.AppThemeDark_NoActionBar)
            else
                setTheme(R.style.AppThemeDark)
        } else {
            if (javaClass.simpleName == "MainActivity") {
                setTheme(R.style.AppThemeLight_NoActionBar)
            } else {
                setTheme(R.style.AppThemeLight)
            }
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(
            newBase?.let { MyContextWrapper.wrap(newBase, Utils.getLocale(it)) }

        )
    }


}
