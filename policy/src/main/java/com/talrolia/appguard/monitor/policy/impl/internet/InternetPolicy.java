package com.talrolia.appguard.monitor.policy.impl.internet;

import android.net.Uri;
import android.webkit.WebView;

import com.talrolia.appguard.monitor.exception.MonitorException;
import com.talrolia.appguard.monitor.log.Logger;
import com.talrolia.appguard.monitor.policy.Policy;
import com.talrolia.appguard.monitor.policy.annotation.MapSignatures;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.util.Collections;
import java.util.List;

/**
 * This policy protects network access. With the host list on, its hosts are the exceptions: the
 * only ones allowed while internet is denied, the only ones denied while it is allowed.
 * */

public class InternetPolicy extends Policy {
    public static final String TAG = Logger.getTag(InternetPolicy.class);
    public static final InternetPolicy instance = new InternetPolicy();

    /**
     * This method is a policy enforcement check point for connections opened from a URL.
     */
    @MapSignatures({
        "Ljava/net/URL;->openConnection()",
        "Ljava/net/URL;->openStream()"
    })
    public void java_net_URL__openConnection(URL url) throws Exception {
        check(url.toString(), url.getHost());
    }

    /**
     * This method is a policy enforcement check point for plain socket connections.
     */
    @MapSignatures({
        "Ljava/net/Socket;->connect(Ljava/net/SocketAddress;)",
        "Ljava/net/Socket;->connect(Ljava/net/SocketAddress;I)"
    })
    public void java_net_Socket__connect(Socket socket, SocketAddress address) throws Exception {
        String host = address instanceof InetSocketAddress
            ? ((InetSocketAddress) address).getHostString() : String.valueOf(address);
        check(host, host);
    }

    /**
     * This method is a policy enforcement check point for pages loaded into a WebView.
     */
    @MapSignatures({"Landroid/webkit/WebView;->loadUrl(Ljava/lang/String;)"})
    public void android_webkit_WebView__loadUrl(WebView view, String url) throws Exception {
        check(url, Uri.parse(url).getHost());
    }

    /**
     * Logs the URL or host as the message, from which the monitor service collects the host list.
     */
    private void check(String message, String host) {
        boolean listed = (Boolean) config.get("hostlist_enabled", Boolean.class, false)
            && ((List) config.get("hosts", List.class, Collections.EMPTY_LIST)).contains(host);
        if (enabled != listed) {
            Logger.deny(TAG, message);
            throw new MonitorException();
        } else {
            Logger.allow(TAG, message);
        }
    }
}
