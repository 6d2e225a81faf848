/* Stand-in for the vivo union SDK (account and id services), which cannot be had:
 * receives the channel that a request found, or "". */
package com.vivo.unionsdk.open;

public interface ChannelInfoCallback {

    void onReadResult(String channel);
}
