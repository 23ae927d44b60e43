package com.lorrotor.ralnolix.msg;

import app.home.HomeTouchUtils;

import kotlin.enums.EnumEntries;

/**
 * Message keys for the app's internal event bus. The enum constant order is the ordinal order and
 * the order returned by getEntries(), so insert new keys where that order should change.
 */
public enum Action {

    /**
     *  广播推送初始化成功
     */
    BROADCAST_PUSH_INIT,

    /**
     * Iot推送初始化成功
     */
    IOT_PUSH_INIT,

    /**
     * 重置心跳包
     */
    RESET_HEART_BEAT,

    /**
     * 更新家庭下设备列表
     */
    UPDATE_MAIN_DEVICE,

    /**
     * 更新家庭列表
     */
    UPDATE_HOME,

    /**
     * 更新家庭成员列表
     */
    UPDATE_MEMBER,

    /**
     * 更新家庭成员列表完成
     */
    UPDATE_MEMBER_COMPLETE,

    /**
     * 家庭信息改变
     */
    HOME_CHANGE_PUSH,

    /**
     * 删除家庭
     */
    HOME_DELETE_PUSH,

    /**
     * 关闭模拟消息服务
     */
    CLOSE_SERVER,

    /**
     * 刷新邀请邮件
     */
    HOME_INVITE_REFRESH,

    /**
     * 未读邀请邮件
     */
    HOME_INVITE_TIP,

    /**
     * 未读意见反馈
     */
    HOME_UNREAD_FEEDBACK_TIP,

    /**
     * 同步未读意见反馈
     */
    SYNC_UNREAD_FEEDBACK,

    /**
     * 同步邀请邮件
     */
    SYNC_INVITE_NOTICE,

    /**
     * 切换家庭成功
     */
    SWITCH_HOME,

    /**
     * 展开
     */
    EXPANDED_VIEW,

    /**
     * 切换到首页
     */
    SWITCH_HOME_FRAGMENT,

    /**
     * 切换到计划
     */
    SWITCH_PLAN_FRAGMENT,

    /**
     * 切换到事件
     */
    SWITCH_EVENT_FRAGMENT,

    /**
     * 切换到我
     */
    SWITCH_ME_FRAGMENT,

    /**
     * 切换智能
     */
    SWITCH_SMART_FRAGMENT,

    /**
     * 更新主页数据
     */
    UPDATE_HOME_FRAGMENT,

    /**
     * 更新家庭列表
     */
    UPDATE_HOME_LIST,

    /**
     * 更新家庭信息
     */
    UPDATE_HOME_MANAGE,

    /**
     * 设置家庭信息
     */
    UPDATE_SETTINGS_HOME,

    /**
     * 订阅设备属性状态
     */
    SUBSCRIBE_DEVICE_STATUS,

    /**
     * 更新从设备状态版本
     */
    UPDATE_STATUS_VERSION,

    /**
     * 更新添加后的从设备
     */
    UPDATE_ADD_DEVICE,

    /**
     * 更新添加ID后的从设备
     */
    UPDATE_ADD_SCAN_DEVICE,

    /**
     * 从设备移位
     */
    DISPLACEMENT_SUB_DEVICE,

    /**
     * 更新从设备状态
     */
    UPDATE_STATUS,

    /**
     * 整个网关属性结束
     */

    UPDATE_STATUS_COMPLETE,

    /**
     * 更新单个从设备状态
     */
    UPDATE_STATUS_CHANGE,

    /**
     * 更新工作时长
     */
    UPDATE_WORK_TIME,

    /**
     * 刷新房间下设备列表
     */
    UPDATE_ROOM_DEVICES,

    /**
     * 加湿器模式变化
     */
    UPDATE_MIST_PARAM,

    /**
     * No doc comment. The order of these constants fixes their ordinals, so moving one shifts
     * every later value.
     */
    SET_MIST_PARAM,

    /**
     * 土壤张力变化
     */
    UPDATE_SOIL_SENSOR,

    /**
     * 缺水标志
     */
    UPDATE_WATER_SHORTAGE,

    /**
     * 更新链接的控制器
     */
    UPDATE_CONTROLLER_LINK,

    /**
     * 传感器连接关系
     */
    UPDATE_SENSOR_LINK,

    /**
     * 荷湿度停止浇灌值
     */
    UPDATE_STOP_HUM,

    /**
     * 自动浇灌阈值
     */
    UPDATE_START_HUM,

    /**
     * 修正值变化
     */
    UPDATE_WATER_CORRECTION,

    /**
     * APP进入后台
     */
    APP_BACKGROUND,

    /**
     * APP进入前台
     */
    APP_FOREGROUND,

    /**
     * 系统维护
     */
    SERVER_MAINTENANCE,

    /**
     * 强制下线
     */
    FORCED_OFFLINE,

    /**
     * 打开通知中心
     */
    OPEN_INVITE_FRAGMENT,

    /**
     * 设备告警
     */
    DEVICE_ALARM,

    /**
     * 未读通知
     */
    GENERAL_NOTICE,

    /**
     * 消息中心通知
     */
    DEVICE_NOTICE,

    /**
     * 网络是否连接
     */
    NETWORK_CONNECTED,

    /**
     * 加载历史数据返回
     */
    LOAD_WEB_STATISTICS,

    CHANGE_DEVICE_BG,

    CHANGE_PANEL_BG,

    /**
     * 获取预警值
     */
    CHANGE_WARNING_VALUE,

    UPDATE_LINKED_LCD,

    REGISTER_SUCCESS,

    /**
     * APP注销
     */
    APP_LOGOUT,

    /**
     * 选择时区
     */
    CREATE_HOME_TIMEZONE,

    /**
     * 创建家庭成功
     */
    CREATE_HOME_SUC,

    /**
     * 更新网关UI布局
     */
    UPDATE_DEVICE_STYLE,

    /**
     * 刷新首页数据
     */
    HOME_INFO_REFRESH,

    /**
     * 蓝牙配网未找到设备
     */
    BLE_SMART_CONFIG_FAIL,

    /**
     * 蓝牙配网扫描wifi
     */
    BLE_DEVICE_SCAN_WIFI,

    /**
     * 扫码结束
     */
    FINISH_SCAN_CODE,

    /**
     * 更新RN时间差
     */
    UPDATE_RN_SERVER_TIME_DIFF,

    NOTIFY_RN_BOUND_SENSOR,

    /**
     * 扫描GATT设备
     */
    BLE_EVENT_START_SCAN,

    /**
     * 停止扫描GATT设备
     */
    BLE_EVENT_STOP_SCAN,

    /**
     * 连接GATT设备
     */
    BLE_EVENT_CONNECT_DEVICE,

    /**
     * 断开GATT设备
     */
    BLE_EVENT_DISCONNECT_DEVICE,

    /**
     * GATT数据上传
     */
    BLE_EVENT_SEND_MSG,

    /**
     * GATT控制命令
     */
    BLE_EVENT_SEND_CONTROL,

    /**
     * GATT控制命令RN
     */
    BLE_EVENT_SEND_CONTROL_RN,

    /**
     * 删除指令
     */
    BLE_EVENT_DELETE_DEVICE,

    BLE_EVENT_REPLACE_DEVICE,

    /**
     * 设备参数
     */
    BLE_EVENT_SEND_PARAM,

    /**
     * 初始化指令
     */
    BLE_EVENT_INIT_DEVICE,

    /**
     * 重发数据包
     */
    BLE_EVENT_REDONE_MSG,

    /**
     * 蓝牙设置消息
     */
    BLE_EVENT_BLUETOOTH_STATE,

    /**
     * GATT OTA升级
     */
    BLE_EVENT_UPGRADE_DEVICE,

    /**
     * 设备属性询问
     */
    BLE_EVENT_REQUEST_ATTRIBUTE,

    /**
     * 设备断点续传
     */
    BLE_EVENT_READ_HISTORY,


    /**
     * 开始蓝牙扫描
     */
    BLE_RECEIVER_START_SCAN_SUC,

    /**
     * 结束蓝牙扫描
     */
    BLE_RECEIVER_STOP_SCAN_SUC,

    BLE_RECEIVER_FOUND_DEVICE,

    /**
     * 断开连接
     */
    BLE_RECEIVER_DISCONNECTED_DEVICE_SUC,

    /**
     * 没有权限
     */
    BLE_RECEIVER_NO_PERMISSION,

    /**
     * 没有权限
     */
    BLE_RECEIVER_NOTIFY_NO_PERMISSION,

    /**
     * 没有打开蓝牙
     */
    BLE_RECEIVER_NO_OPEN,

    /**
     * 没有打开蓝牙
     */
    BLE_RECEIVER_NOTIFY_NO_OPEN,

    /**
     * 蓝牙配网权限变更
     */
    BLE_RECEIVER_BLUETOOTH_STATE,

    /**
     * 连接设备成功
     */
    BLE_RECEIVER_CONNECT_DEVICE_SUC,

    /**
     * 连接设备失败
     */
    BLE_RECEIVER_CONNECT_DEVICE_FAIL,

    /**
     * 验证请求
     */
    BLE_RECEIVER_AUTH,

    /**
     * 设备连接成功
     */
    BLE_RECEIVER_DEVICE_CONNECT,

    /**
     * 设备连接初始化成功
     */
    BLE_RECEIVER_INIT_DEVICE_SUC,

    /**
     * 接收的蓝牙数据
     */
    BLE_RECEIVER_RECEIVE_DATA,

    /**
     *  未连接蓝牙
     */
    BLE_RECEIVER_NOT_CONNECTED,

    /**
     * 未查询到子设备
     */
    BLE_RECEIVER_NOT_SUB_DEVICE,

    /**
     * 成功发送数据
     */
    BLE_RECEIVER_SEND_DATA_SUC,

    /**
     * 发送数据失败
     */
    BLE_RECEIVER_SEND_DATA_FAIL,

    /**
     * 成功删除设备
     */
    BLE_RECEIVER_DELETE_DEVICE,

    /**
     * 设备参数设置成功
     */
    BLE_RECEIVER_SEND_PARAM,

    /**
     * 蓝牙控制命令发送成功
     */
    BLE_RECEIVER_SEND_CONTROL,

    /**
     * 蓝牙返回协议错误
     */
    BLE_RECEIVER_RETURN_AGREEMENT_ERROR,

    /**
     * 蓝牙返回设备协议错误
     */
    BLE_RECEIVER_RETURN_DATA_ERROR,

    /**
     * 设备属性设置成功
     */
    BLE_RECEIVER_ATTRIBUTE_SUC,

    /**
     * 设备可以进入OTA升级
     */
    BLE_RECEIVER_UPGRADE_OPEN,

    /**
     * 自动添加wifi设备
     */
    AUTO_RECEIVE_WIFI_INFO,

    /**
     * 自动添加网关设备
     */
    AUTO_RECEIVE_GATEWAY_INFO,

    /**
     * 自动添加停止事件
     */
    AUTO_RECEIVE_CANCEL_ADD,


    /**
     * 一次发送所有广播结果
     */
    BLE_RECEIVER_ALL_FOUND_DEVICE,
    /** BLE auto-search events ChooseRealDeviceFragment reacts to. */
    BLE_RECEIVER_SEARCH_DEVICE,
    BLE_RECEIVER_SEARCH_DIFFERENT_DEVICE,
    BLE_RECEIVER_FOUND_NEW_RIVER_MANAGER_DEVICE,
    BLE_RECEIVER_SCANNER_TIME_OUT_TIME,
    BLE_RECEIVER_SCAN_ALL_DEVICE,
    /** Add-device, BLE service and auto-add events the add-device flows and BleService name. */
    AUTO_RECEIVE_ADD_FAIL,
    AUTO_RECEIVE_SELECT_GATEWAY,
    BLE_EVENT_BLUETOOTH_CLOSE,
    BLE_EVENT_BLUETOOTH_UNSUPPORTED,
    BLE_EVENT_GPS_CLOSE,
    BLE_EVENT_NO_PERMISSION,
    BLE_EVENT_REFRESH_DEVICE,
    BLE_EVENT_RESEND_WAIT_MSG,
    BLE_EVENT_SEND_UPGRADE,
    BLE_RECEIVER_ATTRIBUTES,
    BLE_RECEIVER_BLE_DISABLED,
    BLE_RECEIVER_BLE_OFF,
    BLE_RECEIVER_CONNECT_SUC,
    BLE_RECEIVER_DEVICE_DISCONNECT,
    BLE_RECEIVER_DEVICE_FOUND,
    BLE_RECEIVER_DEVICE_LOST,
    BLE_RECEIVER_DISCONNECT,
    BLE_STATE_DISABLED,
    BLE_STATE_OFF,
    BLE_STATE_ON,
    BLE_STATE_TURNING_OFF,
    BLE_STATE_UNAVAILABLE,

    /**
     * 设备告警提醒
     */
    LOG_NOTICE,

    /**
     * 选择流量计
     */
    SELECT_THE_FLOW_METER,

    /**
     * 流量计数值更新
     */
    UPDATE_FLOW_METER,

    /**
     * 更新自动冲洗状态
     */
    UPDATE_AUTO_FLUSH,

    /**
     *  OPError 错误路由
     */
    FRAGMENT_ROUTER,

    /**
     * 选择完事件类型回调
     */
    EVENT_CHOOSE_TYPE_BACK,

    /**
     * 选择完事件设备回调
     */
    EVENT_CHOOSE_DEVICE_BACK,

    /**
     * 地区code
     */
    AREA_CODE_BACK,

    /**
     * 国家code
     */
    ISO_CODE_BACK,

    /**
     * 时区
     */
    TIMEZONE_BACK,

    /**
     * 切换家庭
     */
    SHOW_HOME_LIST,

    /**
     * 切换事件
     */
    SHOW_EVENT_FILTER,

    /**
     * 成员权限变化
     */
    MEMBER_RIGHT_CHANGE,

    /**
     * 移除成员
     */
    DELETE_HOME_MEMBER,

    /**
     * 转移所有权
     */
    TRANSFER_HOME_OWNER,

    /**
     * 设备移位
     */
    DISPLACEMENT_DEVICE,

    /**
     * 扫码分享设备页面
     */
    DEVICE_SHARE_SCAN_FINISH,

    /**
     * 设备上报
     */
    UPDATE_DEVICE_REPORT_WIFI,

    /**
     * 删除
     */
    DELETE_HTV113FRF_V4,

    /**
     * Keys MainFragment handles (home management back stack, demo tips, share push, chosen home,
     * device list refresh, main screen reset, multi API error, home switch popup).
     */
    POP_HOME_MANAGEMENT_FRAGMENT_BACK_STACK,
    UPDATE_DEMO_TIPS_ON_STATE,
    UPDATE_DEMO_TIPS_OFF_STATE,
    DEVICE_SHARE_PUSH_ACTION,
    UPDATE_CHOSEN_HOME_DATA,
    REFRESH_DEVICE_LIST,
    RESTART_MAIN_ACTIVITY,
    MULTI_API_ERROR,
    SELECT_SWITCH_HOME,
    /** Back from a web page (the invite page re-reads the area code then). */
    WEB_BACK,

    /**
     * The semicolon ends the constant list. New keys must go above it to be part of values() and
     * getEntries().
     */
    ;

    /**
     * Returns the same list object built once at class initialisation, not a fresh copy per call.
     */
    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    /**
     * Enum constants are created before this static field, so values() already holds every key, in
     * declaration order.
     */
    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
