// Stand-in for the unserved Aliyun IoT Linkkit SDK (com.aliyun.alink): a plain stand-in that takes the
// device cloud's messages from the local stand-in server (see LinkKit), never from an Aliyun host.
// Own code written from the callers; called members only.
package com.aliyun.alink.linksdk.channel.core.persistent.mqtt;

public final class MqttConfigure {
    /** When true, LinkKit reconnects by itself after the connection drops. */
    public static boolean automaticReconnect = true;
    static int keepAliveInterval = 60;

    private MqttConfigure() {
    }

    public static int keepAliveInterval() {
        return keepAliveInterval;
    }

    public static void setKeepAliveInterval(int seconds) {
        keepAliveInterval = seconds;
    }
}
