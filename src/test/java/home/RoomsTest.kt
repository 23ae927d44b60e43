package home

import androidx.recyclerview.widget.RecyclerView
import app.dialog.InfoDialog
import app.dialog.InputDialog
import app.util2.AppUtils
import com.lorrotor.ralnolix.R
import app.ui.adapter.IconLabelHolder
import com.lorrotor.ralnolix.ui.fragment.home.CreateRoomFragment
import com.lorrotor.ralnolix.ui.fragment.home.RoomManagementFragment
import com.lorrotor.ralnolix.ui.fragment.home.RoomSettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testkit.StubServerRule
import testkit.idle
import testkit.tap

/** From the home settings, the owner adds a room, renames it and deletes another. */
@RunWith(RobolectricTestRunner::class)
class RoomsTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    private fun roomNames(uid: String) = server.homes(uid)[0].asJsonObject.getAsJsonArray("rooms").map { it.asJsonObject.get("roomName").asString }

    @Test
    fun ownerAddsRenamesAndDeletesRooms() {
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        val hid = server.addHome(uid, "Lakeside", "Europe/Berlin")
        server.addRoom(hid, "Garden")
        stub.signIn("ann@example.com", "secret12")
        val (main, settings) = openHomeSettings()

        tap(settings.roomLayout)
        val rooms = top(main) as RoomManagementFragment
        tap(rooms.requireView().findViewById(R.id.btn_add))
        val create = top(main) as CreateRoomFragment
        tap(create.tvTwo) // the "bedroom" preset
        tap(create.btnSave)
        assertEquals(listOf("Garden", "Create room bedroom"), roomNames(uid))

        // A tap on a row opens its settings, where the name is changed.
        val list = rooms.requireView().findViewById<RecyclerView>(R.id.rv_room)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        tap(list.findViewHolderForAdapterPosition(1)!!.itemView)
        val roomSettings = top(main) as RoomSettingsFragment
        tap(roomSettings.rlName)
        val dialog = ShadowDialog.getLatestDialog() as InputDialog
        dialog.inputField.setText("Nursery")
        tap(dialog.confirmButton)
        assertEquals(listOf("Garden", "Nursery"), roomNames(uid))

        // In edit mode each row has a delete icon; deleting asks first.
        while (top(main) !== rooms) { main.onBackPressed(); idle(300) }
        tap(rooms.requireView().findViewById(R.id.btn_edit))
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        tap((list.findViewHolderForAdapterPosition(0) as IconLabelHolder).iconImage)
        tap((ShadowDialog.getLatestDialog() as InfoDialog).confirmButton)
        assertEquals(listOf("Nursery"), roomNames(uid))
    }

    @Test
    fun removingADeviceInRoomSettingsStoresTheRoomWithoutIt() {
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        val hid = server.addHome(uid, "Lakeside", "Europe/Berlin")
        val pump = server.addDevice(hid, """{"name":"Pump hub","deviceName":"gw1","productKey":"pk1","enabled":1}""")
        val patio = server.addDevice(hid, """{"name":"Patio hub","deviceName":"gw2","productKey":"pk1","enabled":1}""")
        server.setRoomDevices(hid, server.addRoom(hid, "Garden"), "$pump,$patio")
        stub.signIn("ann@example.com", "secret12")
        val (main, settings) = openHomeSettings()

        tap(settings.roomLayout)
        val rooms = top(main) as RoomManagementFragment
        val list = rooms.requireView().findViewById<RecyclerView>(R.id.rv_room)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        tap(list.findViewHolderForAdapterPosition(0)!!.itemView)
        val roomSettings = top(main) as RoomSettingsFragment
        // A tap on the first selected row (the pump) moves it to the unselected list.
        val selected = roomSettings.clvSelected
        selected.measure(0, 0); selected.layout(0, 0, 1080, 1920)
        assertEquals(2, selected.adapter!!.itemCount)
        tap(selected.findViewHolderForAdapterPosition(0)!!.itemView)
        tap(roomSettings.btnSave)
        val devices = server.homes(uid)[0].asJsonObject.getAsJsonArray("rooms")[0].asJsonObject.get("devices").asString
        assertEquals(patio, devices)
    }
}
