// Stand-in for libv2ray, the app's native V2Ray core and the tunnel it drives (not served here);
// its cipher is Base64 of UTF-8 text.
package libv2ray

import java.util.Base64

object Libv2ray {
    /** The config the core runs; null while it is stopped. */
    var runningConfig: String? = null
        private set

    @JvmStatic
    fun decrypt(text: String) = String(Base64.getMimeDecoder().decode(text), Charsets.UTF_8)

    /** The core's version, sent to the backend. */
    @JvmStatic
    fun getValue() = "stand-in"

    /**
     * This stub only records the config; no core or tunnel starts.
     */
    @JvmStatic
    fun startV2Ray(config: String) {
        runningConfig = config
    }

    @JvmStatic
    fun stopV2Ray() {
        runningConfig = null
    }
}
