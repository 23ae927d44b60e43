/*
 * Lets the user view and set a home's location, either on an embedded Google map or on a plain
 * panel with a sync button when the map can't be used. Coordinates arrive as fragment arguments,
 * and the pair (0.0, 0.0) means "no location yet". initData binds the views, picks map or panel
 * mode from Play services and the login region, and may start a GPS request. startLocationUpdate
 * checks permissions, then requests updates and starts a polling thread. showMapLocation then
 * copies a usable GPS fix into latitude/longitude and moves the camera. The shared state is the
 * two coordinate pairs plus googleMap, which stays null until onMapReady.
 */
package com.lorrotor.ralnolix.ui.fragment.home

import android.Manifest
import android.content.pm.PackageManager
import app.base.EmptyMarkerAj
import app.device3.HomeLocationRequest
import app.dispatch.PollingThread
import app.ui.ConnectionChooseClickListener
import app.listener.click.GoogleMapClickHandler
import app.listener.click.GoogleMapLocationListener
import app.bundle.BundleUtils
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.LocationUpdater
import app.util2.Logger2
import app.util2.StringKey
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.util3.ViewUtils
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import app.listener.click.GoogleMapCameraIdleListener
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

/**
 * 谷歌地图
 */
class GoogleMapFragment :
    BaseMvpFragment<HomeLocationRequest>(),
    EmptyMarkerAj,
    OnMapReadyCallback {
    /**
     * The view fields are only assigned in initData. Reading one earlier throws
     * UninitializedPropertyAccessException, so initView depends on initData having run first.
     */
    lateinit var btnBack: ImageButton
    lateinit var btnSave: ImageButton
    lateinit var btnLocation: ImageButton
    lateinit var btnZoomIn: ImageButton
    lateinit var btnZoomOut: ImageButton
    lateinit var ivLocation: ImageView
    lateinit var tvTitle: TextView
    lateinit var clMap: ConstraintLayout
    lateinit var ivMap: ImageView
    lateinit var clSync: ConstraintLayout
    lateinit var btnSync: Button
    /**
     * Registered in onCreate because the Activity Result API requires registration before the
     * fragment reaches STARTED.
     */
    lateinit var permissionLauncher: ActivityResultLauncher<Array<String>>
    lateinit var tvHint: TextView
    lateinit var tvLocationTitle: TextView
    lateinit var tvLat: TextView
    lateinit var tvLon: TextView
    lateinit var ivLocationHint: ImageView

    //当前营地经纬度
    var latitude: Double = 0.0
    var longitude: Double = 0.0

    //当前手机的经纬度
    var gpsLatitude: Double = 0.0
    var gpsLongitude: Double = 0.0
    /**
     * Created lazily in startLocationUpdate. onDestroy and disposeRequest both remove its updates
     * and set it back to null.
     */
    var locationClient: LocationUpdater? = null

    /**
     * Replaced on every startLocationUpdate call and interrupted in disposeRequest.
     */
    var locationThread: PollingThread? = null
    /**
     * Decided once in initData. It selects map mode or sync-panel mode, and showMapLocation checks
     * it again to pick between a dialog and a toast.
     */
    var googleMapAvailable = false
    /**
     * True only when the current setting home has owner == 1 or rightCode == 1, and false when
     * there is no setting home.
     */
    var canEdit = false
    var googleMap: GoogleMap? = null
    /**
     * The same zoom is used for every camera move in this class.
     */
    val zoomLevel = 15f //缩放比例
    val locationPermissions =
        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    /**
     * zh-CN gets the full-width colon "：", and every other language gets ":". The label is built
     * once when the fragment is constructed, so a later language change is not picked up.
     */
    val latitudeLabel = LocaleText.getText(StringKey.COMMON_LATITUDE) + (if (Business.language == "zh-CN") "："
    else ":")
    val longitudeLabel = LocaleText.getText(StringKey.COMMON_LONGITUDE) + (if (Business.language == "zh-CN") "："
    else ":")
    /**
     * Two instances of the same listener class, differing only in the int. They are passed as the
     * first and second callbacks of requestUpdates.
     */
    val locationListener = GoogleMapLocationListener(
        this,
        0
    )
    val locationErrorListener = GoogleMapLocationListener(
        this,
        1
    )

    override fun getLayoutId(): Int {
        return R.layout.fragment_google_map
    }

    /**
     * Each handler carries an int that chooses its action. Handlers 1, 2 and 3 are created by the
     * dialogs in startLocationUpdate and showMapLocation.
     */
    override fun initView() {
        ViewUtils.setClickListener(btnBack, GoogleMapClickHandler(this, 0))
        ViewUtils.setClickListener(btnSave, GoogleMapClickHandler(this, 4))
        ViewUtils.setClickListener(btnLocation, GoogleMapClickHandler(this, 5))
        ViewUtils.setClickListener(btnSync, GoogleMapClickHandler(this, 6))
        btnZoomIn.setOnClickListener(
            ConnectionChooseClickListener(
                this,
                0
            )
        )
        btnZoomOut.setOnClickListener(
            ConnectionChooseClickListener(
                this,
                1
            )
        )
        ViewUtils.setClickListener(ivMap, GoogleMapClickHandler(this, 7))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getDouble returns 0.0 for a missing key, so absent arguments fall into the "no
        // location" case.
        latitude = requireArguments().getDouble("latitude")
        longitude = requireArguments().getDouble("longitude")
        //从RN来，更新mSettingHome
        if (requireArguments().getBoolean("from_rn")) {
            // Refreshes the setting home by the current home's hid. If mHome or its hid is null,
            // mSettingHome is left as it was.
            Business.mHome?.hid?.let { hid -> Business.mSettingHome = Business.getHome(hid) }
        }
        permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) {
            when {
                // An empty result or any refused permission counts as a denial: pending location
                // updates are removed instead of showing a position.
                it.isEmpty() || it.containsValue(false) -> {//权限被拒绝
                    showLoadingDialog(false)
                    locationClient?.removeUpdates()
                }
                else -> {
                    showLoadingDialog(false)
                    // Permissions were granted. Inside this lambda, `this` is still the fragment,
                    // so the current GPS pair is applied.
                    showMapLocation(this)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        locationClient?.removeUpdates()
        locationClient = null
    }

    override fun onResume() {
        super.onResume()
        // Attaches this fragment to the presenter again each time it resumes.
        presenter.view = this
    }

    override fun initData() {
        // The presenter is created here rather than in onCreate, so presenter-dependent code must
        // run after initData.
        presenter = HomeLocationRequest()
        presenter.view = this
        btnBack = requireView().findViewById(R.id.btn_back)
        btnSave = requireView().findViewById(R.id.btn_save)
        btnLocation = requireView().findViewById(R.id.btn_location)
        btnZoomIn = requireView().findViewById(R.id.btn_zoom_in)
        btnZoomOut = requireView().findViewById(R.id.btn_zoom_out)
        ivLocation = requireView().findViewById(R.id.iv_location)
        tvTitle = requireView().findViewById(R.id.tv_title)
        clMap = requireView().findViewById(R.id.cl_map)
        ivMap = requireView().findViewById(R.id.iv_map)
        clSync = requireView().findViewById(R.id.cl_sync)
        btnSync = requireView().findViewById(R.id.btn_sync)
        tvHint = requireView().findViewById(R.id.tv_hint)
        tvLocationTitle = requireView().findViewById(R.id.tv_location_title)
        tvLat = requireView().findViewById(R.id.tv_lat)
        tvLon = requireView().findViewById(R.id.tv_lon)
        ivLocationHint = requireView().findViewById(R.id.iv_location_hint)

        app.text2.ViewUtils.applyNavigationTitleFont(tvTitle)
        app.text2.ViewUtils.applyImportantIcon(btnBack)
        app.text2.ViewUtils.applyImportantIcon(btnSave)

        UiConfigUtils.applyColorFilter(
            ivLocationHint,
            UiConfigHolder.uiConfig.imageStyle.img_indicative_icon
        )

        UiConfigUtils.applyFontStyle(
            tvHint,
            UiConfigHolder.uiConfig.fontStyle.level_5_content_hint,
        )

        app.text2.ViewUtils.applyLevel1TitleFont(tvLocationTitle)

        BundleUtils.applyTextStyle(tvLat)
        BundleUtils.applyTextStyle(tvLon)

        app.text2.ViewUtils.applyThemeIcon(ivMap)

        app.text2.ViewUtils.applyDisabledButtonStyle(
            btnSync,
            app.text2.ViewUtils.getImageTheme(),
        )

        tvTitle.text = LocaleText.getText(StringKey.HOME_SETTINGS_LOCATION)
        tvLocationTitle.text = LocaleText.getText(StringKey.ANDROID_HOME_CUR_LOCATION)
        // Only when both values are zero are the "none" texts shown. For example, (0.0, 12.5)
        // still prints numerically as "…0.0" and "…12.5".
        if (latitude == 0.0 && longitude == 0.0) {
            GatewayHelper.setPrefixedText(
                latitudeLabel,
                LocaleText.getText(StringKey.DEVICE_BAT_NONE),
                tvLat,
            )
            GatewayHelper.setPrefixedText(
                longitudeLabel,
                LocaleText.getText(StringKey.DEVICE_BAT_NONE),
                tvLon,
            )
        } else {
            // Plain Double concatenation, so 31.2304 shows as the latitude label followed by
            // "31.2304".
            tvLat.text = latitudeLabel + latitude
            tvLon.text = longitudeLabel + longitude
        }
        val btnSyncName =
            LocaleText.getText(StringKey.ANDROID_BUTTON_GET_LOCATION)
        btnSync.text = btnSyncName
        // Puts the button's own name in place of the "[btn_name]" placeholder in the hint text, so
        // the hint and the button label match.
        BundleUtils.setReplacedText(
            StringKey.ANDROID_GET_LOCATION_HINT,
            "[btn_name]",
            btnSyncName,
            tvHint,
        )
        val isAvailable = GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(hostContext, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE)
        // Map mode needs both a login region other than "CN" and a SUCCESS result from Play
        // services. Either one failing selects the sync panel.
        googleMapAvailable = Business.loginIso != "CN" && isAvailable == ConnectionResult.SUCCESS

        canEdit = Business.mSettingHome?.let {
            it.owner == 1 || it.rightCode == 1
        } ?: false
        // Sync-panel mode: the map and the save button are hidden. ivMap shows only when a
        // location exists, and only editors get the hint and an enabled sync button.
        if (!googleMapAvailable) {
            clMap.visibility = View.GONE
            clSync.visibility = View.VISIBLE
            btnSave.visibility = View.GONE
            if (latitude == 0.0 && longitude == 0.0 && googleMapAvailable) {
                startLocationUpdate()
            } else {
                ivMap.visibility =
                    if (latitude == 0.0 && longitude == 0.0) View.GONE else View.VISIBLE
                if (!canEdit) {
                    tvHint.visibility = View.GONE
                    btnSync.isEnabled = false
                } else {
                    tvHint.visibility = View.VISIBLE
                    btnSync.isEnabled = true
                }
            }
        } else {
            // The map is added as a child fragment in R.id.map. getMapAsync calls onMapReady
            // later, and only there is googleMap set, so the initial camera placement happens
            // there.
            val mapFragment = SupportMapFragment()
            childFragmentManager.beginTransaction().replace(R.id.map, mapFragment).commit()
            mapFragment.getMapAsync(this)
            clMap.visibility = View.VISIBLE
            clSync.visibility = View.GONE
            btnSave.visibility = View.VISIBLE
            if (latitude == 0.0 && longitude == 0.0) {
                // Editors with no location get an automatic GPS request. Others get the controls
                // made INVISIBLE, which keeps their layout space, and a dialog they cannot cancel.
                if (canEdit) {
                    startLocationUpdate()
                } else {
                    btnSave.visibility = View.INVISIBLE
                    btnLocation.visibility = View.INVISIBLE
                    btnZoomIn.visibility = View.INVISIBLE
                    btnZoomOut.visibility = View.INVISIBLE
                    ivLocation.visibility = View.INVISIBLE
                    if (latitude == 0.0 && longitude == 0.0) {
                        HintDialog.DialogBuilder(hostContext).run {
                            setMessage(
                                LocaleText.getText(StringKey.MEMBER_NO_HOME_LOCATION_HINT),
                            )
                            setSingleButton(
                                LocaleText.getText(StringKey.BUTTON_OK_TEXT),
                            )
                            dialog.setCancelable(false)
                            build(false).show()
                        }
                    }
                }
            } else {
                // Uses a safe call because googleMap is null until onMapReady has run.
                googleMap?.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(
                            latitude,
                            longitude
                        ), zoomLevel
                    )
                )
            }
        }
    }

    /**
     * Stops updates and the polling thread together. onDestroy only removes updates and leaves the
     * thread alone.
     */
    override fun disposeRequest() {
        super.disposeRequest()
        locationClient?.removeUpdates()
        locationClient = null
        locationThread?.interrupt()
        locationThread = null
    }

    /**
     * If either location permission is missing, a dialog is shown that cannot be dismissed by back
     * or outside touch. It offers cancel (handler 1) and settings (handler 2), and the method
     * returns without requesting anything.
     */
    fun startLocationUpdate() {
        if (locationPermissions.any {
                ContextCompat.checkSelfPermission(
                    hostContext,
                    it,
                ) != PackageManager.PERMISSION_GRANTED
            }) {
            HintDialog.DialogBuilder(hostContext).run {
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                setMessage(LocaleText.getText(StringKey.GET_LOCATION_PERM_HINT))
                setNegativeButton(
                    LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT),
                    GoogleMapClickHandler(
                        this@GoogleMapFragment,
                        1
                    )
                )
                setPositiveButton(
                    LocaleText.getText(StringKey.BUTTON_SETTINGS_TEXT),
                    GoogleMapClickHandler(
                        this@GoogleMapFragment,
                        2
                    )
                )
                build(false).show()
            }
            return
        }
        // The loading dialog stays up until showMapLocation calls hideLoading, or until the
        // permission callback closes it.
        showLoadingDialog(true)
        if (locationClient == null) {
            locationClient = LocationUpdater()
        }
        // Clears any earlier fix so a stale pair can't be mistaken for a new result.
        gpsLatitude = 0.0
        gpsLongitude = 0.0
        locationClient?.requestUpdates(
            locationListener, locationErrorListener
        )
        // Any earlier polling thread is interrupted and dropped first, so this fragment holds a
        // reference to only one thread.
        if (locationThread?.isAlive == true || locationThread != null) {
            locationThread?.interrupt()
            locationThread = null
        }
        locationThread = PollingThread(this, 13)
        locationThread?.start()
    }

    /**
     * Moves the camera to the stored location; with no location set that is (0.0, 0.0).
     * Non-editors get all gestures disabled, and camera-idle events go to
     * GoogleMapCameraIdleListener.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        googleMap.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(
                    latitude,
                    longitude
                ), zoomLevel
            )
        )
        if (!canEdit) {
            googleMap.uiSettings.setAllGesturesEnabled(false)
        }
        this.googleMap?.setOnCameraIdleListener(GoogleMapCameraIdleListener(this))
    }


    companion object {
        val FLAG_NONE = 0

        /**
         * Hides loading first. Then it continues only if both GPS values are non-zero, since a
         * zero in either is treated as no fix. The fix goes through AppUtils.wgs84ToGcj02, and the
         * returned value's latitude and longitude overwrite the stored location.
         */
        fun showMapLocation(googleMapFragment: GoogleMapFragment) {
            googleMapFragment.hideLoading()
            if (googleMapFragment.gpsLatitude != 0.0 && googleMapFragment.gpsLongitude != 0.0) {
                AppUtils.wgs84ToGcj02(
                    LatLng(
                        googleMapFragment.gpsLatitude, googleMapFragment.gpsLongitude
                    )
                ).run {
                    googleMapFragment.latitude = latitude
                    googleMapFragment.longitude = longitude
                }
                Logger2.logError(
                    googleMapFragment.tag,
                    "showMapLocation latitude:" + googleMapFragment.latitude + ",longitude:" + googleMapFragment.longitude
                )
                // Has no effect while googleMap is still null, as in sync-panel mode.
                googleMapFragment.googleMap?.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(
                            googleMapFragment.latitude, googleMapFragment.longitude
                        ), googleMapFragment.zoomLevel
                    )
                )
                // Sync-panel mode has no map to show the result, so a dialog asks to save it with
                // handler 3.
                if (!googleMapFragment.googleMapAvailable) {
                    HintDialog.DialogBuilder(googleMapFragment.hostContext).run {
                        setMessage(
                            LocaleText.getText(StringKey.ANDROID_SYNC_LOCATION_HINT),
                        )
                        setPositiveButton(
                            LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                            GoogleMapClickHandler(googleMapFragment, 3)
                        )
                        build(false).show()
                    }
                }
            } else if (!googleMapFragment.googleMapAvailable) {
                AppUtils.showToast(
                    LocaleText.getText(StringKey.ANDROID_GET_LOCATION_FAIL),
                )
            }
        }
    }
}
