// Stand-in for the unserved Aliyun IoT Linkkit SDK (com.aliyun.alink): a plain stand-in that takes the
// device cloud's messages from the local stand-in server (see LinkKit), never from an Aliyun host.
// Own code written from the callers; called members only.
package com.aliyun.alink.linkkit.api;

/** MQTT client settings. channelHost is kept but not dialled: the stand-in reaches the local server. */
public class IoTMqttClientConfig {
    public String productKey;
    public String deviceName;
    public String deviceSecret;
    public String channelHost;

    public IoTMqttClientConfig(String productKey, String deviceName, String deviceSecret) {
        this.productKey = productKey;
        this.deviceName = deviceName;
        this.deviceSecret = deviceSecret;
    }
}
