// Stand-in for the pt.beware core library: the content server client's settings.
package pt.beware.RouteCore.Sync

class MySightApi2 {

    /** The content server's address, without a trailing slash. */
    lateinit var host: String

    private var appId = 0

    fun setAppId(id: Int) {
        appId = id
    }

    fun getAppId(): Int = appId

    companion object {
        private val instance = MySightApi2()

        @JvmStatic
        fun Get(): MySightApi2 = instance
    }
}
