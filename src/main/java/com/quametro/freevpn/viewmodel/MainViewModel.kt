/*
 * Decrypts and parses the stored app_config once, when the view model is created. app_config must
 * therefore be saved before MainActivity first asks for the view model, and a failed parse throws
 * from the constructor.
 */
package com.quametro.freevpn.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.quametro.freevpn.model.ConfigModel
import com.quametro.freevpn.util.TinyDB
import com.google.gson.Gson
import libv2ray.Libv2ray

class MainViewModel(application: Application) : AndroidViewModel(application) {
    val config: ConfigModel =
        Gson().fromJson(Libv2ray.decrypt(TinyDB(application).getString("app_config")), ConfigModel::class.java)
}
