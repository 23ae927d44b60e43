// Stand-in for the unserved Aliyun IoT Linkkit SDK (com.aliyun.alink): a plain stand-in that takes the
// device cloud's messages from the local stand-in server (see LinkKit), never from an Aliyun host.
// Own code written from the callers; called members only.
package com.aliyun.alink.linksdk.cmp.core.base;

public enum ConnectState {
    CONNECTING, CONNECTED, CONNECTFAIL, DISCONNECTED
}
