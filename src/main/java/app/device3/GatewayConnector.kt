/*
 * Drives the gateway Wi-Fi setup exchange over sockets. connect stores the credentials and binds a
 * UdpSocketServer on the first free port from 6550 upward. It then subscribes a ModelSyncHandler
 * stream, creates a MessageWriter, and dispatches a WifiDataCode built from the bound port and the
 * credentials through CallbackDispatcher. startSend later sends an ApResultDataCode on a client
 * thread started by SocketStartOnSubscribe, and disconnect interrupts the threads and shuts the
 * sockets down. The lock guards creation of the socket objects and of the packet built with them,
 * and every subscription is bound to the attached view, which must be a BaseMvpFragment.
 */
package app.device3

import app.mvp.ViewRef
import app.base.EmptyMarkerAg as WifiConfigView
import app.device.DeviceResponseHandler
import app.devices.CallbackDispatcher
import app.devices.ModelSyncHandler
import app.presenter.BasePresenter
import app.pairing.ApResultDataCode
import messaging.MessageWriter
import app.udp.UdpSocketServer
import app.pairing.WifiDataCode
import app.util2.Logger2
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RxScheduler
import com.lorrotor.ralnolix.base.BaseMvpFragment
import io.reactivex.Observable
import kotlin.jvm.internal.Ref
import kotlin.jvm.internal.Ref.IntRef

class GatewayConnector : BasePresenter<ViewRef>(2, false) {
    var serverThread: Thread? = null
    var clientThread: Thread? = null
    var socketClient: MessageWriter? = null
    var udpServer: UdpSocketServer? = null
    /**
     * stopped is reset by connect and set by disconnect; closed is only ever set, by disconnect.
     */
    var stopped = false
    var closed = false
    val lock = Any()
    var bssid: String =""
    var ssid: String  =""
    var password: String  = ""
    /**
     * Starts at 6550 and keeps any increment from a failed bind, so a later connect begins at the
     * last port used.
     */
    var port = 6550
    var serverIp: String = ""


    fun connect(serverIp: String, Bssid: String, ssid: String, password: String)  {
        this.serverIp = serverIp
        bssid = Bssid
        this.ssid = ssid
        this.password = password
        stopped = false
        synchronized(lock) {
            try {
                // Get port from 6550, increment by one when bound to port fails
                udpServer = UdpSocketServer(
                    RalnolixApp.sharedHelper.context,
                    port
                )
            } catch (e: Exception) {
                // A failed bind moves to the next port and restarts connect from the top, so if
                // 6550 is busy it tries 6551. The recursive call re-enters the same lock, which
                // JVM monitors allow, and the return stops this call from going on.
                port++
                connect(this.serverIp, bssid, this.ssid, this.password)
                return
            }
        }

        val observable = ModelSyncHandler(this, 25)
        val scheduler = RxScheduler

        Observable.create(observable)
            .compose(
                scheduler
                    .Obs_local_io_main()
            )
            .`as`(
                (view as WifiConfigView  as BaseMvpFragment<*>).bindAutoDispose()
            )
            .subscribe(
                CallbackConsumer2(
                    22,
                    ApConfigHandler(
                        this,
                        0
                    )
                ),
                CallbackConsumer2(
                    23,
                    ApConfigHandler(
                        this,
                        1
                    )
                )
            )

        // Read after any retries, so the WifiDataCode carries the port actually bound.
        val currentPort = port

        // The ObjectRef lets CallbackDispatcher read the packet that is set inside the lock.
        val dataRef = Ref.ObjectRef<Any>()

        synchronized(lock) {
            socketClient =
                MessageWriter()

            dataRef.element = WifiDataCode(
                currentPort,
                Bssid,
                ssid,
                password
            )
        }

        val dispatcherObservable = Observable.create(CallbackDispatcher(9,this, dataRef))
            .compose(scheduler.Obs_local_io_main())

        // The view must be attached here or the !! throws.
        val handleResponse= view!!

        val dispach= (handleResponse as WifiConfigView as BaseMvpFragment<*>).bindAutoDispose<Any>()

        dispatcherObservable.`as`(dispach).subscribe(
            ResultConsumer3(
                2,
                DeviceResponseHandler(
                    23
                )
            ),
            ResultConsumer3(
                3,
                DeviceResponseHandler(
                    24
                )
            )
        )
    }
    fun disconnect()  {
        stopped = true

        // Threads are interrupted and fields set to null so that a later connect or startSend
        // creates fresh ones.
        if (serverThread != null) {
            (serverThread as Thread).interrupt()
        }
        udpServer?.let { udpServer ->
            Logger2.logError(udpServer.tag, "UDPSocketServer is interrupt")
            udpServer.shutdown()
        }
        serverThread = null
        udpServer = null
        closed = true
        if (clientThread != null) {
            clientThread!!.interrupt()
        }
        clientThread = null
        if (socketClient != null) {
            Logger2.logError(
                socketClient!!.tag,
                "USPSocketClient is interrupt"
            )
            // The client is flagged closed before shutdown is called.
            socketClient!!.closed = true
        }
        if (socketClient != null) {
            socketClient!!.shutdown()
        }
        socketClient = null
        if (udpServer != null) {
            udpServer!!.shutdown()
        }
        udpServer = null
    }

    fun startSend(result: Int, HID: String, name: String)  {
        val logTag = tag as String
        Logger2.logError(logTag, "startSendResult  result:" + result + ", HID:" + HID + ", name:" + name)
        // The ObjectRef and IntRef are mutable holders passed to SocketStartOnSubscribe, which
        // hands them on to the client thread's ConnectorRunnable.
        val dataRef = Ref.ObjectRef<Any>()
        val resultRef = IntRef()
        synchronized(lock) {
            socketClient =
                MessageWriter()
            val businessCopy = Business
            val portSuffix = businessCopy.HOST_PORT
            val address = businessCopy.HOST_NAME
            // The server address is sent as HOST_NAME and HOST_PORT joined with a colon.
            dataRef.element = ApResultDataCode(
                HID,
                name,
                "$address:$portSuffix"
            )
        }
        val observable = Observable.create(
            SocketStartOnSubscribe(
                this,
                dataRef,
                result,
                resultRef
            )
        )
        val scheduler = RxScheduler
        observable.compose(scheduler.Obs_local_io_main())
            .`as`(
                (view as WifiConfigView  as BaseMvpFragment<*>).bindAutoDispose()
            )
            .subscribe(
                ResultConsumer3(
                    0,
                    DeviceResponseHandler(
                        23
                    )
                ),
                ResultConsumer3(
                    1,
                    DeviceResponseHandler(
                        24
                    )
                )
            )
    }



}
