package com.lorrotor.ralnolix.api.http

import com.lorrotor.ralnolix.api.http.response.AddBleSubDeviceResponse
import com.lorrotor.ralnolix.api.http.response.AddMainDeviceByScanResponse
import com.lorrotor.ralnolix.api.http.response.AddMainDeviceResponse
import com.lorrotor.ralnolix.api.http.response.AddRoomResponse
import com.lorrotor.ralnolix.api.http.response.AddVirtualDevice
import com.lorrotor.ralnolix.api.http.response.AppIotResponse
import com.lorrotor.ralnolix.api.http.response.ControlResponse
import com.lorrotor.ralnolix.api.http.response.DictResponse
import com.lorrotor.ralnolix.api.http.response.EmailResponse
import com.lorrotor.ralnolix.api.http.response.JoinHomeResponse
import com.lorrotor.ralnolix.api.http.response.LangConfigResponse
import com.lorrotor.ralnolix.api.http.response.LanguageResponse
import com.lorrotor.ralnolix.api.http.response.LogResponse
import com.lorrotor.ralnolix.api.http.response.MaintenanceResponse
import com.lorrotor.ralnolix.api.http.response.ParamVerResponse
import com.lorrotor.ralnolix.api.http.response.RealtimeStateResponse
import com.lorrotor.ralnolix.api.http.response.RecentDataResponse
import com.lorrotor.ralnolix.api.http.response.SearchDeviceResponse
import com.lorrotor.ralnolix.api.http.response.SendContentResponse
import com.lorrotor.ralnolix.api.http.response.SmartIrrPlanTypeResponse
import com.lorrotor.ralnolix.api.http.response.SmartSceneLogResponse
import com.lorrotor.ralnolix.api.http.response.SmartSceneQueryResponse
import com.lorrotor.ralnolix.api.http.response.SoftUpdateResponse
import com.lorrotor.ralnolix.api.http.response.SoftUpdateResultResponse
import com.lorrotor.ralnolix.api.http.response.SubscribeResponse
import com.lorrotor.ralnolix.api.http.response.TimezoneResponse
import com.lorrotor.ralnolix.api.http.response.TokenResponse
import com.lorrotor.ralnolix.api.http.response.UpdateHomeResponse
import com.lorrotor.ralnolix.api.http.response.UpgradeResponse
import com.lorrotor.ralnolix.api.http.response.base.BaseCodeResponse
import com.lorrotor.ralnolix.api.http.response.base.BaseResponse
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.bean.AgreementUpdate
import com.lorrotor.ralnolix.bean.AliTokenBean
import com.lorrotor.ralnolix.bean.AliossFileNameBean
import com.lorrotor.ralnolix.bean.BackgroundListBean
import com.lorrotor.ralnolix.bean.BleSubDeviceBean
import com.lorrotor.ralnolix.bean.DeviceShareInfo
import com.lorrotor.ralnolix.bean.EventBean
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.bean.InviteHomeBean
import com.lorrotor.ralnolix.bean.LoginInfo
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.Member
import com.lorrotor.ralnolix.bean.MultipleDeviceStatus
import com.lorrotor.ralnolix.bean.QueryDeviceStatus
import com.lorrotor.ralnolix.bean.QueryWeatherInfo
import com.lorrotor.ralnolix.bean.SmartSpeakerBean
import com.lorrotor.ralnolix.bean.UnreadFeedbackBean
import com.lorrotor.ralnolix.bean.WeatherInfo
import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Retrofit接口
 *
 */
interface RalnolixClient {

    /**
     * 登录
     */
    @POST("app/auth/login")
    fun login(@Body params: RequestBody): Observable<BaseResponse<LoginInfo>>

    /**
     * 退出登录
     */
    @POST("app/auth/logOut")
    fun logout(
    ): Observable<BaseResponse<Any>>

    /**
     * 获取国区列表和归属区
     */
    @GET("/app/common/core/timezone")
    fun getZoneByCondition(
        @Query("version") version: String?
    ): Observable<BaseResponse<TimezoneResponse>>

    /**
     * 获取语言配置表
     */
    @GET("/app/common/core/getLanguage")
    fun getLanguageList(
    ): Observable<BaseResponse<LanguageResponse>>

    /**
     * 获取语言配置
     */
    @GET("app/common/core/applang")
    fun getLanguageConfig(
    ): Observable<BaseResponse<LangConfigResponse>>

    /**
     * 获取模版配置
     *
     * @param version 产品配置版本
     */
    @GET("/app/common/core/productModel")
    fun getDeviceModel(
        @Query("version") version: String
    ): Observable<ResponseBody>

    /**
     * 获取模版UI配置
     */
    @GET
    fun getWebCacheZip(
        @Url url: String,
    ): Observable<ResponseBody>

    /**
     * 获取Web清单
     */
    @GET("/ui2/manifest.json")
    fun getWebManifest(
    ): Observable<ResponseBody>

    /**
     * 获取模版UI配置JSON（测试用）
     */
    @GET("/app/common/core/productModel/json")
    fun getDeviceModelJson(
        @Query("version") version: String?,
        @Query("test") test: Int
    ): Observable<ResponseBody>

    /**
     * 获取模版UI配置
     */
    @GET
    fun getLanguage(
        @Url url: String
    ): Observable<ResponseBody>

    /**
     * 发送验证码
     */
    @POST("/app/common/core/email/send/code")
    fun sendEmailCode(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>

    /**
     * 发送短信验证码
     */
    @POST("/app/common/core/sms/send/code")
    fun sendPhoneCode(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>

    /**
     * 校验验证码
     */
    @POST("/app/common/core/sms/verify/code")
    fun checkPhoneCode(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>

    /**
     * 校验邮箱验证码
     */
    @POST("/app/common/core/email/verify/code")
    fun checkEmailCode(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>

    /**
     * 设置用户信息
     */
    @POST("/app/member/user/info/set")
    fun setUser(
        @Body params: RequestBody
    ): Observable<BaseResponse<LogResponse>>

    /**
     * 重置密码
     */
    @POST("/app/common/core/account/email/resetPassword")
    fun resetPasswordByEmail(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>

    /**
     * 重置密码
     */
    @POST("/app/common/core/account/phone/resetPassword")
    fun resetPasswordByPhone(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>

    /**
     * 文件上传aliyun OSS STS临时授权凭证
     */
    @POST("/app/common/aliyun/sts/tokens")
    fun aliyunTokens(
    ): Observable<BaseResponse<AliTokenBean>>

    /**
     * 获取aliyun上传文件名
     *
     * @param ext          后缀（无点）
     */
    @GET("/app/common/aliyun/oss/objectKey/get")
    fun aliyunOssFileName(
        @Query("ext") ext: String,
        @Query("businessCode") businessCode: String?
    ): Observable<BaseResponse<AliossFileNameBean>>

    /**
     * 获取aliyun上传文件名(批量日志)
     *
     * @param ext          后缀（无点）
     * @param fileName     文件名
     */
    @GET("/app/common/aliyun/oss/objectKey/get")
    fun aliyunOssLogFileName(
        @Query("ext") ext: String,
        @Query("fileName") fileName: String,
        @Query("businessCode") businessCode: String
    ): Observable<BaseResponse<AliossFileNameBean>>

    /**
     * 注册发送验证码
     */
    @POST("/app/common/core/email/manual/captcha")
    fun getRegisterSendContent(
        @Body params: RequestBody
    ): Observable<BaseResponse<SendContentResponse>>

    /**
     * 邮箱验证码
     */
    @POST("/app/common/core/email/verify/manual/captcha")
    fun checkRegisterEmail(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>

    /**
     * 注册
     */
    @POST("/app/common/core/account/email/register")
    fun emailRegister(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>

    /**
     * 手机注册
     */
    @POST("/app/common/core/account/phone/register")
    fun phoneRegister(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>

    /**
     * 游客登录
     */
    @POST("/app/auth/guestlogin")
    fun guestLogin(
        @Body params: RequestBody,
    ): Observable<BaseResponse<LoginInfo>>

    /**
     * 获取弹窗内容
     */
    @GET("app/maintenance")
    fun getMaintenance(
    ): Observable<BaseResponse<MaintenanceResponse>>

    /**
     * 更新版本
     *
     * @param appType     应用系统
     * @param versionName 当前版本
     */
    @GET("app/common/core/software/newversion/get")
    fun upgradeCheck(
        @Query("appType") appType: Int,
        @Query("versionName") versionName: String
    ): Observable<BaseResponse<UpgradeResponse>>

    /**
     * 更新协议
     */
    @GET("/app/common/core/agreement")
    fun agreementCheck(
    ): Observable<BaseResponse<AgreementUpdate>>

    /**
     * 获取二维码配网配置
     */
    @GET("/app/product/distribution")
    fun productDistribution(
        @Query("lang") lang: String,
        @Query("qrcodeVersion") qrcodeVersion: String,
        @Query("modelCode") modelCode: Int?
    ): Observable<BaseResponse<AddDeviceConfigBean>>

    /**
     * 获取智能语音
     */
    @GET("/app/voiceList")
    fun getSmartSpeakerList(
    ): Observable<BaseResponse<ArrayList<SmartSpeakerBean>>>

    /**
     * 获取聚合设备聚合设备配网配置
     */
    @GET("/app/productGroup/distribution")
    fun productGroupDistribution(
        @Query("lang") lang: String,
        @Query("groupCode") groupCode: String?
    ): Observable<BaseResponse<AddDeviceConfigBean>>

    /**
     * 获取设备类型
     */
    @GET("/app/common/core/dict")
    fun getDict(
    ): Observable<BaseResponse<DictResponse>>

    /**
     * 获取引导页资源列表
     */
    @GET("/app/defaultBackground")
    fun getBackgroundList(
        @Query("type") type: String
    ): Observable<BaseResponse<ArrayList<BackgroundListBean>>>

    /**
     * 获取邮箱
     */
    @GET("/app/common/core/account/customerServiceEmail")
    fun customerServiceEmail(
    ): Observable<BaseResponse<EmailResponse>>

    /**
     * 获取天气内部版
     */
    @POST("/weather/query")
    fun getWeather(
        @Body params: RequestBody
    ): Observable<BaseCodeResponse<WeatherInfo>>

    /**
     * 获取天气外部版
     */
    @GET("/weather/get")
    fun queryWeather(
        @Query("accessKey") accessKey: String,
        @Query("timestamp") timestamp: Long,
        @Query("signatureNonce") signatureNonce: String,
        @Query("signature") signature: String,
        @Query("lat") lat: Int,
        @Query("lon") lon: Int,
        @Query("locationKey") locationKey: String,
        @Query("ver") ver: String,
        @Query("hours") hours: Int,
        @Query("days") days: Int
    ): Observable<BaseCodeResponse<QueryWeatherInfo>>

    /**
     * 下载天气图标
     *
     * @param ver             版本
     * @param weatherCode     天气代码
     * @param weatherCodeName 天气代码名称
     */
    @GET("weather/images/{ver}/{weatherCode}/{weatherCodeName}.png")
    fun downloadWeatherPic(
        @Path("ver") ver: String,
        @Path("weatherCode") weatherCode: String,
        @Path("weatherCodeName") weatherCodeName: String
    ): Observable<ResponseBody>

    /**
     * 游客端登录（已登录）注册手机
     */
    @POST("/app/common/core/account/phone/guestBind")
    fun guestSmsBind(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>

    /**
     * 游客端登录（已登录）注册邮箱 校验验证码
     */
    @POST("/app/common/core/email/verify/code")
    fun guestVerifyEmail(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>

    /**
     * 游客端登录（已登录）注册手机 校验验证码
     */
    @POST("/app/common/core/sms/verify/code")
    fun guestVerifySms(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>

    /**
     * 游客端登录（已登录）注册邮箱
     */
    @POST("/app/common/core/account/email/guestBind")
    fun guestEmailBind(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>

    /**
     * 删除账号
     */
    @POST("/app/member/user/delete")
    fun deleteAccount(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>

    /**
     * 用户修改密码
     */
    @POST("/app/member/user/setPassword")
    fun setPassword(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>

    /**
     * 绑定邮箱 验证码验证
     */
    @POST("/app/member/user/bind/email/verify/code")
    fun bindEmailVerify(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>

    /**
     * 绑定手机 验证码校验
     */
    @POST("/app/member/user/bind/sms/verify/code")
    fun bindSmsVerify(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>

    /**
     * 校验账号密码
     */
    @POST("/app/member/user/account/verify/password")
    fun accountVerifyPassword(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>

    /**
     * 移除三方登录
     */
    @POST("/app/member/user/thirdUnbind")
    fun userthirdUnbind(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>

    /**
     * 获取设备sec
     */
    @GET("/app/member/user/getAppIotDevice")
    fun getDeviceSecret(
    ): Observable<BaseResponse<AppIotResponse>>

    /**
     * 获取历史数据
     */
    @POST("/app/iot/log/getRecentData")
    fun getRecentData(
        @Body params: RequestBody
    ): Observable<BaseResponse<ArrayList<RecentDataResponse>>>

    /**
     * 获取记录数据
     */
    @POST("/app/iot/log/getRecordData")
    fun getRecordData(
        @Body params: RequestBody
    ): Observable<ResponseBody>

    /**
     * 获取主机信息
     */
    @GET("/app/device/getDeviceByMid")
    fun getDevicesByMid(
        @Query("hid") mid: String
    ): Observable<BaseResponse<MainDevice>>

    /**
     * 获取家庭列表
     */
    @GET("/app/member/appHome/list")
    fun getHomeList(
        @Query("createDefault") createDefault: String = "1",
        @Query("zoneName") zoneName: String? = null
    ): Observable<BaseResponse<ArrayList<Home>>>

    /**
     * 获取Home
     */
    @GET("/app/member/appHome/get")
    fun getHome(
        @Query("hid") hid: String
    ): Observable<BaseResponse<Home>>

    /**
     * 获取设备列表
     */
    @GET("/app/device/getDeviceByHid")
    fun getDevicesByHid(
        @Query("hid") hid: String
    ): Observable<BaseResponse<ArrayList<MainDevice>>>

    /**
     * 添加设备
     */
    @POST("/app/device/main/add")
    fun addDevice(
        @Body params: RequestBody
    ): Observable<BaseResponse<AddMainDeviceResponse>>

    /**
     * 扫描设备码
     */
    @POST("/app/device/main/scan")
    fun scanDeviceCode(
        @Body params: RequestBody
    ): Observable<BaseResponse<AddDeviceConfigBean>>

    /**
     * 搜索子设备
     */
    @POST("/app/device/sub/search")
    fun searchSubDevice(
        @Body params: RequestBody
    ): Observable<BaseResponse<SearchDeviceResponse>>

    /**
     * 上报事件
     */
    @POST("/app/device/reportEvent")
    fun submitSubDeviceEvent(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>

    /**
     * 上报记录
     */
    @POST("/app/device/reportRecord")
    fun reportRecord(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>

    /**
     * 添加邀请
     */
    @POST("/app/member/appHome/invite/create")
    fun inviteMember(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>

    /**
     * 接受邀请
     */
    @POST("/app/member/appHome/invite/accept")
    fun doInvite(
        @Body params: RequestBody
    ): Observable<BaseResponse<JoinHomeResponse>>

    /**
     * 反馈回馈列表
     */
    @GET("/app/feedback/unread")
    fun getUnreadFeedbackList(
    ): Observable<BaseResponse<ArrayList<UnreadFeedbackBean>>>

    /**
     * 创建Home
     */
    @POST("/app/member/appHome/create")
    fun createHome(
        @Body params: RequestBody
    ): Observable<BaseResponse<Home>>

    /**
     * 更新Home
     */
    @POST("/app/member/appHome/update")
    fun setHome(
        @Body params: RequestBody
    ): Observable<BaseResponse<UpdateHomeResponse>>

    /**
     * 删除Home
     */
    @POST("/app/member/appHome/delete")
    fun deleteHome(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>

    /**
     * 退出家庭
     */
    @POST("/app/member/appHome/quit")
    fun quitHome(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>

    /**
     * 删除Room
     */
    @POST("/app/member/appHome/room/delete")
    fun deleteRoom(
        @Body params: RequestBody
    ): Observable<BaseResponse<ParamVerResponse>>

    /**
     * 删除Member
     */
    @POST("/app/member/appHome/member/delete")
    fun deleteMember(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>

    /**
     * 设置成员权限
     */
    @POST("/app/member/appHome/member/right/update")
    fun setMemberRight(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>

    /**
     * 获取Home Member
     */
    @GET("/app/member/appHome/member/list")
    fun getMemberList(
        @Query("hid") hid: String
    ): Observable<BaseResponse<ArrayList<Member>>>

    /**
     * 转移家庭所有者
     */
    @POST("/app/member/appHome/owner/transfer")
    fun transferOwner(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>

    /**
     * 获取智能控制日志
     */
    @GET("/app/scene/2.0.5/logPage")
    fun getSmartLog(
        @Query("appCode") appCode: String,
        @Query("begin") begin: Long? = null,
        @Query("end") end: Long? = null,
        @Query("hid") hid: String,
        @Query("order") order: String? = null,
        @Query("orderProp") orderProp: String? = null,
        @Query("pageNum") pageNum: Int = 0,
        @Query("pageSize") pageSize: Int,
        @Query("sceneMainId") sceneMainId: Int? = null
    ): Observable<BaseResponse<SmartSceneLogResponse>>

    /**
     * 获取智能控制
     */
    @GET("/app/scene/2.0.5/list")
    fun getSmartSceneList(
        @Query("hid") hid: String
    ): Observable<BaseResponse<ArrayList<SmartSceneQueryResponse>>>

    /**
     * 获取事件
     */
    @GET("/app/device/event/list")
    fun getDeviceEventList(
        @Query("addr") addr: Int? = null,
        @Query("begin") begin: Long? = null,
        @Query("code") code: Int? = null,
        @Query("end") end: Long? = null,
        @Query("hid") hid: String,
        @Query("mid") mid: String? = null,
        @Query("port") port: Int? = null,
        @Query("size") size: Int
    ): Observable<BaseResponse<ArrayList<EventBean>>>

    /**
     * 删除智能控制
     */
    @POST("/app/scene/2.0.5/delete")
    fun deleteSmartScene(
        @Body params: RequestBody
    ): Observable<BaseResponse<ParamVerResponse>>

    /**
     * 启用智能控制
     */
    @POST("/app/scene/2.0.5/open")
    fun enableSmartScene(
        @Body params: RequestBody
    ): Observable<BaseResponse<ParamVerResponse>>

    /**
     * 获取智能灌溉计划类型
     */
    @GET("/app/device/sub/getPlanType")
    fun getPlanType(
    ): Observable<BaseResponse<ArrayList<SmartIrrPlanTypeResponse>>>

    /**
     * 设置Room
     */
    @POST("/app/member/appHome/room/update")
    fun setRoom(
        @Body params: RequestBody
    ): Observable<BaseResponse<ParamVerResponse>>

    /**
     * 创建Room
     */
    @POST("/app/member/appHome/room/create")
    fun addRoom(
        @Body params: RequestBody
    ): Observable<BaseResponse<AddRoomResponse>>

    /**
     * 获取邀请
     */
    @GET("/app/member/appHome/be/invite/list")
    fun getInviteList(
    ): Observable<BaseResponse<ArrayList<InviteHomeBean>>>

    /**
     * 添加分享
     */
    @POST("/app/member/share/device/add")
    fun addDeviceShare(
        @Body params: RequestBody
    ): Observable<BaseResponse<DeviceShareInfo>>

    /**
     * 删除分享
     */
    @POST("/app/member/share/device/delete")
    fun deleteDeviceShare(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>

    /**
     * 获取设备分享信息
     */
    @GET("/app/member/share/device/getByHid")
    fun getShareHomeInfo(
    ): Observable<BaseResponse<DeviceShareInfo>>

    /**
     * 更新分享
     */
    @POST("/app/member/share/device/updatePermission")
    fun updatePermission(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>

    /**
     * 更新分享备注
     */
    @POST("/app/member/share/updateRemark")
    fun updateRemark(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>

    /**
     * 扫描设备分享码
     */
    @GET("/app/member/share/scan")
    fun scanDeviceShareCode(
        @Query("code") code: String
    ): Observable<BaseResponse<DeviceShareInfo>>

    /**
     * 添加蓝牙子设备
     */
    @POST("/app/device/sub/addBluetoothDevice")
    fun addBleSubDevice(
        @Body params: RequestBody
    ): Observable<BaseResponse<AddBleSubDeviceResponse>>

    /**
     * 扫码添加设备
     */
    @POST("/app/device/main/scanCode/add")
    fun addDeviceByScancode(
        @Body params: RequestBody
    ): Observable<BaseResponse<AddMainDeviceByScanResponse>>

    /**
     * 添加蓝牙主设备
     */
    @POST("/app/device/main/addBluetoothDevice")
    fun addBleMainDevice(
        @Body params: RequestBody
    ): Observable<BaseResponse<AddMainDeviceResponse>>

    /**
     * 父子关联检测
     */
    @POST("/app/device/sub/notificationAddCheckedSdev")
    fun addBleDeviceForGateway(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>

    /**
     * 获取蓝牙配对列表
     */
    @GET("/app/device/sub/bluetoothPairingList")
    fun getBleSearchResult(
        @Query("mid") mid: String
    ): Observable<BaseResponse<ArrayList<BleSubDeviceBean>>>

    /**
     * 取消搜索子设备
     */
    @POST("/app/device/sub/cancelSearch")
    fun cancelSearchSubDevice(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>

    /**
     * 更新子设备
     */
    @POST("/app/device/sub/update")
    fun setSubDevice(
        @Body params: RequestBody
    ): Observable<BaseResponse<ParamVerResponse>>

    /**
     * 删除子设备
     */
    @POST("/app/device/sub/deleteSubDevice")
    fun deleteSubDevice(
        @Body params: RequestBody
    ): Observable<BaseResponse<ParamVerResponse>>

    /**
     * 批量设置延时时间
     */
    @POST("/app/device/sub/batchDeviceDelay")
    fun batchDeviceDelay(
        @Body params: RequestBody
    ): Observable<BaseResponse<ParamVerResponse>>

    /**
     * 添加上报属性 BLE子设备
     */
    @POST("/app/device/iotAttributeKv/2.0.4/reportProperty")
    fun reportBleAttribute(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>

    /**
     * 上报异常
     */
    @POST("api/app/exception/save")
    fun reportException(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>

    /**
     * 添加虚拟设备
     */
    @POST("api/device/addVirtualDevice")
    fun addVirtualDevice(
        @Body params: RequestBody
    ): Observable<BaseResponse<AddVirtualDevice>>

    /**
     * 设置工作模式
     */
    @POST("/app/device/controlWorkMode")
    fun setDeviceMode(
        @Body params: RequestBody
    ): Observable<BaseResponse<ControlResponse>>

    /**
     * 设置工作模式(DP)
     */
    @POST("/app/device/controlWorkModeDP")
    fun setDeviceModeDP(
        @Body params: RequestBody
    ): Observable<BaseResponse<ControlResponse>>

    /**
     * 执行升级
     */
    @GET("/app/device/firmware/upgrade/execute")
    fun doDeviceSoftUpdate(
        @Query("mid") mid: String,
        @Query("addr") addr: Int? = null,
        @Query("moduleModelCode") moduleModelCode: Int
    ): Observable<BaseResponse<SoftUpdateResultResponse>>

    /**
     * 批量查询状态
     */
    @POST("/app/device/multipleDeviceStatus")
    fun multipleDeviceStatus(
        @Body params: RequestBody
    ): Observable<BaseResponse<ArrayList<MultipleDeviceStatus>>>

    /**
     * 订阅Sve信息
     */
    @POST("/app/device/subscribeStatus")
    fun subscribeStatus(
        @Body params: RequestBody
    ): Observable<BaseResponse<SubscribeResponse>>

    /**
     * 订阅实时状态
     */
    @POST("/app/device/subscribeRealtimeStatus")
    fun subscribeRealtimeStatus(
        @Body params: RequestBody
    ): Observable<BaseResponse<RealtimeStateResponse>>

    /**
     * 查询实时状态
     */
    @POST("/app/device/queryRealtimeStatus")
    fun queryRealTimeState(
        @Body params: RequestBody
    ): Observable<BaseResponse<RealtimeStateResponse>>

    /**
     * 查询设备状态
     */
    @GET("/app/device/getDeviceStatus")
    fun getDeviceState(
        @Query("mid") mid: String
    ): Observable<BaseResponse<QueryDeviceStatus>>

    /**
     * app上报子设备状态，表示已接收到通知广播
     */
    @POST("/app/device/notificationSubDevice")
    fun notificationSubDevice(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>

    /**
     * 上报设备状态
     */
    @POST("/app/device/coap/state")
    fun uploadDeviceState(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>

    /**
     * 更换主设备
     */
    @POST("/app/device/main/replace")
    fun changeDevice(
        @Body params: RequestBody
    ): Observable<BaseResponse<ParamVerResponse>>

    /**
     * 设置设备属性
     */
    @POST("/app/device/main/update")
    fun setDevice(
        @Body params: RequestBody
    ): Observable<BaseResponse<ParamVerResponse>>

    /**
     * 删除主设备
     */
    @POST("/app/device/main/delete")
    fun deleteDevice(
        @Body params: RequestBody
    ): Observable<BaseResponse<ParamVerResponse>>

    /**
     * 获取固件升级信息
     */
    @GET("/app/device/firmware/upgrade/info/v2")
    fun getDeviceSoftUpdate(
        @Query("mid") mid: String
    ): Observable<BaseResponse<SoftUpdateResponse>>

    /**
     * 获取模块固件升级信息
     */
    @GET("/app/device/firmware/upgrade/info/v2")
    fun getDeviceSoftUpdate(
        @Query("mid") mid: String,
        @Query("moduleModelCode") moduleModelCode: Int
    ): Observable<BaseResponse<SoftUpdateResponse>>

    /**
     * 获取固件升级Cdn
     */
    @GET
    fun getSubDeviceUpgradeFile(
        @Url url: String,
    ): Observable<ResponseBody>

    /**
     * 获取子设备固件升级信息
     */
    @GET("/app/device/sub/firmware/upgrade/info")
    fun getSubDeviceSoftUpdate(
        @Query("sid") sid: String
    ): Observable<BaseResponse<SoftUpdateResponse>>

    /**
     * 执行升级
     */
    @GET("/app/device/firmware/upgrade/execute")
    fun doDeviceSoftUpdate(
        @Query("mid") mid: String,
        @Query("addr") addr: Int? = null,
    ): Observable<BaseResponse<SoftUpdateResultResponse>>

    /**
     * 获取最新的Token
     */
    @POST("/auth/basic/app/token/refresh")
    fun refreshToken(
        @Body params: RequestBody,
    ): Observable<BaseResponse<TokenResponse>>

    /**
     * 替换蓝牙子设备
     */
    @POST("/app/device/sub/replaceBluetoothDevice")
    fun replaceBleSubDevice(
        @Body params: RequestBody
    ): Observable<BaseResponse<AddBleSubDeviceResponse>>

    /**
     * 切换蓝牙设备连接
     */
    @POST("/app/device/sub/bluetoothChangeConn")
    fun changeBleDeviceConn(
        @Body params: RequestBody
    ): Observable<BaseResponse<ParamVerResponse>>

    /**
     * 取消扫码添加设备
     */
    @POST("/app/device/main/scanCode/cancel")
    fun cancelAddDevice(
        @Body params: RequestBody
    ): Observable<BaseResponse<Any>>
}
