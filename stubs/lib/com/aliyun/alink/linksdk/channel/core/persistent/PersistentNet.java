// Stand-in for the unserved Aliyun IoT Linkkit SDK (com.aliyun.alink): a plain stand-in that takes the
// device cloud's messages from the local stand-in server (see LinkKit), never from an Aliyun host.
// Own code written from the callers; called members only.
package com.aliyun.alink.linksdk.channel.core.persistent;

import com.aliyun.alink.linkkit.api.LinkKit;

/** The persistent connection LinkKit holds to the local stand-in server. */
public final class PersistentNet {
    private static final PersistentNet INSTANCE = new PersistentNet();

    public static PersistentNet getInstance() {
        return INSTANCE;
    }

    public PersistentConnectState getConnectState() {
        return LinkKit.getInstance().connectState();
    }

    public void reconnect() {
        LinkKit.getInstance().reconnect();
    }
}
