/*
 * Maps an index chosen at construction to one action on a GoogleMapFragment, run when invoke
 * receives the clicked View or the InfoDialog that fired. Most actions do one of four things:
 * leave through goBack, save the fragment's current latitude and longitude as home through the
 * presenter, restart location updates, or ask for location permission again. The argument is cast
 * to View or InfoDialog according to the branch. Each index must therefore be paired with the
 * matching kind of caller, or the cast throws ClassCastException.
 */
package app.listener.click

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import app.dialog.InfoDialog
import app.device3.HomeLocationRequest
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.home.GoogleMapFragment

class GoogleMapClickHandler : (Any?) -> Unit {

    /**
     * Selects the action that [invoke] performs on [fragment].
     */
    @JvmField
    val index: Int

    @JvmField
    val fragment: GoogleMapFragment

    constructor(fragment: GoogleMapFragment, index: Int): super() {
        this.index = index
        this.fragment = fragment
    }

    override fun invoke(any1: Any?) {
        when (index) {
            0 -> {
                val view = any1 as View
                fragment.goBack()
            }
            1 -> {
                val dialog = any1 as InfoDialog
                // Goes back only when no position has been set, meaning both coordinates are
                // exactly 0.0, and the map is available; otherwise this branch does nothing.
                if (fragment.latitude == 0.0 && fragment.longitude == 0.0 && fragment.googleMapAvailable) {
                    fragment.goBack()
                }
            }
            2 -> {
                val dialog = any1 as InfoDialog
                fragment.permissionLauncher.launch(fragment.locationPermissions)
            }
            3 -> {
                val dialog = any1 as InfoDialog
                dialog.dismiss()
                //保存新位置
                fragment.disposable = (fragment.presenter as HomeLocationRequest).setHomeLocation(fragment.latitude, fragment.longitude)
            }
            4 -> {
                val view = any1 as View
                // Stored home coordinates are integers scaled by 1e6, so the current degrees are
                // scaled and truncated before comparing: 31.2345678 becomes 31234567. If no home
                // is stored, the safe call yields null, the comparison is false, and the position
                // is saved.
                if(Business.mSettingHome?.lat == fragment.latitude.times(1e6).toInt()
                    && Business.mSettingHome?.lon == fragment.longitude.times(1e6).toInt()){
                    //不改变当前家，直接回退
                    fragment.goBack()
                }else{
                    //保存新位置
                    fragment.disposable = (fragment.presenter as HomeLocationRequest).setHomeLocation(fragment.latitude, fragment.longitude)
                }
            }
            5 -> {
                val view = any1 as View
                fragment.startLocationUpdate()
            }
            6 -> {
                val view = any1 as View
                fragment.startLocationUpdate()
            }
            7 -> {
                val view = any1 as View
                // The marker position lists longitude before latitude, and the home name is
                // URI-encoded before it goes into the query.
                val GAODE_URI = "https://uri.amap.com/marker?position=" +
                        fragment.longitude + "," + fragment.latitude +
                        "&name=" + Uri.encode(Business.mSettingHome?.homeName)
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(
                    GAODE_URI))
                intent.action = "android.intent.action.VIEW"
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                fragment.startActivity(intent)
            }
            8 -> {
                val dialog = any1 as InfoDialog
                val context = fragment.requireContext()
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.data = Uri.fromParts("package", context.packageName, null)
                // Opens this app's details page in system settings; any exception from
                // startActivity is printed instead of propagated.
                try {
                    context.startActivity(intent)
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
            else -> {
                val dialog = any1 as InfoDialog
                fragment.permissionLauncher.launch(fragment.locationPermissions)
            }
        }

    }


}
