/*
 * Runs the launch screen. It creates and keeps a device-derived user id, then either moves to
 * MainActivity when the V2Ray VPN service is already running, or fetches a list of base URLs and
 * then the app config before ads start. getApi decrypts a JSON array of URLs, stores one picked at
 * random under "api", and may chain into getConfig. getConfig builds a Retrofit client on that
 * stored URL, saves the reply as "app_config" and passes the decrypted ConfigModel to
 * InitAdsAction. TinyDB holds the state shared between these steps, and both failure paths show a
 * retry button that repeats the choice onCreate made.
 */
package com.quametro.freevpn.ui

import android.app.ActivityManager
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.quametro.freevpn.R
import com.quametro.freevpn.databinding.ActivitySplashBinding
import com.quametro.freevpn.model.ConfigModel
import com.quametro.freevpn.service.WebService
import com.quametro.freevpn.util.TinyDB
import com.google.gson.Gson
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import libv2ray.Libv2ray
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import org.json.JSONArray
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class SplashActivity : BaseActivity() {
    private lateinit var binding: ActivitySplashBinding

    val gitService: WebService by lazy { SplashGitService() }
    /**
     * Lazy, so the TinyDB is built on first use in onCreate, when the activity already has a
     * context.
     */
    val tinyDB: TinyDB by lazy {TinyDB(this)}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The id is only written when none is stored, so later launches reuse it.
        if(tinyDB.getString("user_id").isNullOrEmpty()){
            tinyDB.putString("user_id",createUserId(contentResolver))
        }

        // The splash finishes and MainActivity opens, so the splash is not kept behind it.
        if (isRunningVpn(this)) {
            this.finish()
            startActivity(
                Intent(
                    this,
                    MainActivity::class.java
                )
            )
        } else {
            val aniSlide: Animation =
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.splash_animation
                )
            binding.imageView.startAnimation(aniSlide)
            // Every callback is empty, so the loading flow never waits for the animation.
            aniSlide.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                }
                override fun onAnimationRepeat(animation: Animation) {
                }
            })
            // A stored value of five or more characters counts as a usable base URL. The config is
            // then fetched from it at once, while getApi(false) refreshes the stored URL without
            // fetching the config again.
            if (tinyDB.getString("api").toString().length > 4) {
                getConfig()
                getApi(false)
            } else {
                getApi(true)
            }
        }

    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Scans every running service for an exact class-name match and returns true on the first one.
     */
    fun isRunningVpn(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (service.service.className == "com.quametro.freevpn.service.V2RayVpnService") {
                return true
            }
        }
        return false
    }

    fun createUserId(contentResolver: ContentResolver): String {

        // Get device info
        val deviceInfo = Build.MANUFACTURER +
                Build.MODEL +
                Build.DEVICE

        // Get Android ID as part of the seed
        val androidId = Settings.Secure.getString(
            contentResolver,
            Settings.Secure.ANDROID_ID
        ) ?: ""

        // A missing ANDROID_ID becomes "", so the seed then comes from the device info alone.
        val seed = deviceInfo + androidId

        // Hash it using SHA-256 to generate a 64-char hex string
        val digest = MessageDigest.getInstance("SHA-256").digest(seed.toByteArray())
        // Each byte becomes two lowercase hex digits, with negative bytes read as unsigned: 10
        // gives "0a" and -1 gives "ff".
        return digest.joinToString("") { "%02x".format(it) }
    }



    /**
     * next decides whether getConfig runs after a new URL is stored. With false, the new URL only
     * serves later calls.
     */
    fun getApi(next: Boolean) {
        gitService.getApi().enqueue(object : Callback<ResponseBody> {

            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                // An error status or an empty list shows the retry.
                val body = response.body() ?: return onFailure(call, HttpException(response))
                val apiDecryption = Libv2ray.decrypt(body.string())
                val jsonArray = JSONArray(apiDecryption)
                // An empty array leaves no URL to choose, so it is treated as a failure.
                if (jsonArray.length() == 0) return onFailure(call, HttpException(response))
                val random = Random(System.currentTimeMillis())
                // nextInt(n) returns 0 to n-1. With three URLs the index is 0, 1 or 2, and the
                // seed is the current time.
                val number = random.nextInt(jsonArray.length())
                try {
                    tinyDB.putString("api", jsonArray.get(number).toString())
                    // getConfig runs on the main thread, 100 ms after the URL is stored, and only
                    // when next is true.
                    GlobalScope.launch {
                        delay(100)
                        withContext(Dispatchers.Main) {
                            if (next) {
                                getConfig()
                            }
                        }
                    }
                } catch (e: Exception) {
                    // This repeats onCreate's choice: use a cached URL if one is stored, otherwise
                    // fetch a new one and chain into the config.
                    if (tinyDB.getString("api").toString().length > 4) {
                        getConfig()
                        getApi(false)
                    } else {
                        getApi(true)
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // The retry button replaces the loading indicator.
                binding.retry.visibility = View.VISIBLE
                binding.loadingSplash.visibility = View.GONE
                // Each failure sets a new listener that replaces any earlier one. A click restarts
                // the fetch and restores the loading indicator.
                binding.reFetch.setOnClickListener {
                    if (tinyDB.getString("api").toString().length > 4) {
                        getConfig()
                        getApi(false)
                    } else {
                        getApi(true)
                    }
                    binding.retry.visibility = View.GONE
                    binding.loadingSplash.visibility = View.VISIBLE
                }
            }
        })
    }

    fun getConfig() {
        // Connecting may take up to two minutes, but reading and writing each time out after two
        // seconds. cache(null) turns off response caching.
        val client =
            OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.SECONDS)
                .cache(null)
                .writeTimeout(2, TimeUnit.SECONDS)
                .build()
        val retrofit: Retrofit = Retrofit.Builder()
            .client(client)
            .baseUrl(tinyDB.getString("api").toString())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val serviceGit: WebService = retrofit.create(WebService::class.java)
        serviceGit.getAppConfig(
            tinyDB.getString("user_id"),
            Libv2ray.getValue(),
            "1.100",
            "7",
            packageName
        )
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    // The body is read and stored as "app_config" on a background coroutine, off
                    // the main thread; then ads start on the main thread with the parsed config.
                    // An error status shows the retry instead.
                    val body = response.body() ?: return onFailure(call, HttpException(response))
                    GlobalScope.async() {
                        tinyDB.putString("app_config", body.string())
                        // The stored text is decrypted, not the body, so the parsed config matches
                        // what is persisted. A null result reaches InitAdsAction, which catches
                        // the resulting NullPointerException.
                        val configModel = Gson().fromJson(Libv2ray.decrypt(tinyDB.getString("app_config")), ConfigModel::class.java)
                        withContext(Dispatchers.Main) { InitAdsAction(this@SplashActivity, configModel).invoke() }
                    }
                }

                override fun onFailure(
                    call: Call<ResponseBody>,
                    t: Throwable
                ) {
                    // Same retry handling as in getApi: one click reruns onCreate's choice between
                    // the cached URL and a fresh fetch.
                    binding.retry.visibility = View.VISIBLE
                    binding.loadingSplash.visibility = View.GONE
                    binding.reFetch.setOnClickListener {
                        if (tinyDB.getString("api").toString().length > 4) {
                            getConfig()
                            getApi(false)
                        } else {
                            getApi(true)
                        }
                        binding.retry.visibility = View.GONE
                        binding.loadingSplash.visibility = View.VISIBLE
                    }
                }

            })
    }
}
