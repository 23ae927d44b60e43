package app.bridge

/** The pending answer of a React Native permission request (SmartOperateModule.requestPerm), kept on SmartRnActivity. */
typealias BridgeHelper = (Boolean) -> Unit
