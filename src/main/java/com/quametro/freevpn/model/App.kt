/*
 * Carries the ad unit ids that Gson reads from the decrypted app config, one per ad placement.
 */
package com.quametro.freevpn.model

class App(val adUnit: String, val adSplash: String, val adConnected: String, val adBanner: String)
