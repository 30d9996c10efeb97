package network

import com.zenbefen.android.lib_architecture.framework.AppFramework
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import org.robolectric.RuntimeEnvironment

/** Runs requests on the caller's thread and points the "main" config's APIs at [server]. */
fun useServer(server: MockWebServer) {
    // A request with no answer queued gets a 404 instead of waiting out the client's timeouts.
    (server.dispatcher as QueueDispatcher).setFailFast(true)
    RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    val main = RuntimeEnvironment.getApplication().assets.open("configs/main.json").bufferedReader().readText()
    AppFramework.updateConfig("main", main.replace("http://api-dev.example", server.url("/").toString().trimEnd('/')))
}
