// Stand-in for the unserved Aliyun IoT Linkkit SDK (com.aliyun.alink): a plain stand-in that takes the
// device cloud's messages from the local stand-in server (see LinkKit), never from an Aliyun host.
// Own code written from the callers; called members only.
package com.aliyun.alink.linkkit.api;

import com.aliyun.alink.dm.api.DeviceInfo;

import java.util.Map;

public class LinkKitInitParams {
    public DeviceInfo deviceInfo;
    public Map<String, Object> propertyValues;
    public IoTMqttClientConfig mqttClientConfig;
}
