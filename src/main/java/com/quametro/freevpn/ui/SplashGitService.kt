/*
 * Builds a Retrofit client for WebService against API_LIST_URL. No converter is added, so calls
 * return ResponseBody, and each call to this function builds a new instance.
 */
package com.quametro.freevpn.ui

import com.quametro.freevpn.service.WebService
import retrofit2.Retrofit

/** The host of the API URL list: the stand-in backend on this machine. */
const val API_LIST_URL = "http://127.0.0.1:8089/"

fun SplashGitService(): WebService =
    Retrofit.Builder().baseUrl(API_LIST_URL).build().create(WebService::class.java)
