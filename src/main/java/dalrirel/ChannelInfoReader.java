/*
 * Asks a remote endpoint for the channel string of a package and hands it to a
 * ChannelInfoCallback. requestChannelInfo validates its arguments and builds a parameter map from
 * packageName plus whatever identifiers and openId addDeviceParams can gather. It then posts the
 * map through the q.d request helper together with a result listener and a JSON parser.
 * requestChannelInfoAfterIds first waits for MiitIds to report device ids and then runs the same
 * request. The callback gets an empty string on bad input, on a load failure or for an entity of
 * an unexpected type.
 */
package dalrirel;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.sdkplugin.d.c;
import com.vivo.unionsdk.k.e;
import com.vivo.unionsdk.l.d;
import com.vivo.unionsdk.open.AppIdsUpdater;
import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.open.IdInfo;
import com.vivo.unionsdk.open.MiitIds;
import com.vivo.unionsdk.q.a_2;
import com.vivo.unionsdk.q.b;
import com.vivo.unionsdk.q.h;
import com.vivo.unionsdk.utils.Device;
import com.vivo.unionsdk.utils.JsonParser;
import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;

import org.json.JSONObject;

public class ChannelInfoReader {

    /**
     * Fills hashMap in place. Any exception while reading IMEI, VAID or OAID is logged and the
     * openId lookup still runs. A key is added only for a non-empty value, so a missing identifier
     * is simply absent from the request.
     */
    public static void addDeviceParams(Context context, String pkgName, HashMap<String, String> hashMap) {
        try {
            String str = "";
            // IMEI is read only below Android 10 (API 29); on later versions str stays empty and
            // no imei key is sent.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                str = Device.getImei(context);
            }
            IdInfo deviceAvalidIds = Device.getDeviceAvalidIds(context);
            String vaid = null;
            String oaid = null;
            if (deviceAvalidIds != null) {
                vaid = deviceAvalidIds.getVaid();
                // oaid comes only from an IdInfo that is also an instance of d; otherwise it stays
                // null.
                oaid = deviceAvalidIds instanceof d ? ((d) deviceAvalidIds).OooO00o() : null;
            } else {
                LOG.e("NetChannelReader", "requestChannelInfo, getDeviceAvalidIds is null");
            }
            // A value equal to the fixed string 123456789012345 is treated like an empty one and
            // is not sent.
            if (!TextUtils.isEmpty(str) && !TextUtils.equals(str, "123456789012345")) {
                hashMap.put("imei", str);
            }
            if (!TextUtils.isEmpty(vaid)) {
                hashMap.put("vaid", vaid);
            } else {
                LOG.d("NetChannelReader", "requestChannelInfo, vaid is null");
            }
            if (!TextUtils.isEmpty(oaid)) {
                hashMap.put("oaid", oaid);
            } else {
                LOG.d("NetChannelReader", "requestChannelInfo, oaid is null");
            }
        } catch (Exception e) {
            LOG.e("NetChannelReader", "requestChannelInfo, get device param failed", e);
        }
        // This lookup sits outside the try, so an exception here propagates to requestChannelInfo.
        // When an account object is returned, its OooO0oo value is sent as openId.
        com.vivo.sdkplugin.d.d account = c.OooO00o().OooO00o(pkgName);
        if (account != null) {
            hashMap.put("openId", account.OooO0oo());
        } else {
            LOG.d("NetChannelReader", "requestChannelInfo, user not login");
        }
    }

    /**
     * The IdInfo passed to OnIdsAvalid is ignored; requestChannelInfo gathers identifiers again
     * itself through addDeviceParams.
     */
    public static void requestChannelInfoAfterIds(final Context context, final String pkgName, final ChannelInfoCallback callback) {
        MiitIds.getDeviceIdsWithCallback(context, new AppIdsUpdater() {
            @Override
            public void OnIdsAvalid(IdInfo idInfo) {
                requestChannelInfo(context, pkgName, callback);
            }
        });
    }

    /**
     * pkgName is checked before context, so an empty name with a null context logs only the
     * pkgName error. Both invalid cases report an empty string without sending a request.
     */
    public static void requestChannelInfo(Context context, String str, final ChannelInfoCallback channelInfoCallback) {
        if (TextUtils.isEmpty(str)) {
            if (channelInfoCallback != null) {
                channelInfoCallback.onReadResult("");
            }
            LOG.e("NetChannelReader", "requestChannelInfo, pkgName is null");
        } else if (context == null) {
            if (channelInfoCallback != null) {
                channelInfoCallback.onReadResult("");
            }
            LOG.e("NetChannelReader", "requestChannelInfo, context is null");
        } else {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("packageName", str);
            addDeviceParams(context, str, hashMap);
            com.vivo.unionsdk.q.d.OooO00o("https://joint.vivo.com.cn/ops/getAttributionInfo", hashMap, new b() {
                @Override
                public void onDataLoadSucceeded(h entity) {
                    String str;
                    // Only an entity of type e supplies a channel; its OooO0OO value is delivered,
                    // and hasChannel is used only for logging.
                    if (entity instanceof e) {
                        e channelEntity = (e) entity;
                        str = channelEntity.OooO0OO();
                        boolean hasChannel = !TextUtils.isEmpty(str);
                        LOG.i("NetChannelReader", "requestChannelInfo, msg = " + channelEntity.OooO0Oo() + ", code = " + channelEntity.OooO00o() + ", hasChannel = " + hasChannel);
                    } else {
                        LOG.d("NetChannelReader", "requestChannelInfo, entity parse error!");
                        str = "";
                    }
                    if (channelInfoCallback != null) {
                        channelInfoCallback.onReadResult(str);
                    }
                }

                @Override
                public void onDataLoadFailed(a_2 error) {
                    if (error != null) {
                        LOG.e("NetChannelReader", "requestChannelInfo, error = " + error.OooO0O0() + ", error code = " + error.OooO00o());
                    }
                    if (channelInfoCallback != null) {
                        channelInfoCallback.onReadResult("");
                    }
                }
            }, new com.vivo.unionsdk.q.c() {
                @Override
                public h parseData(JSONObject json) {
                    // Always returns an e, even for null JSON or a parse exception, which keeps
                    // whatever fields were set before the failure. So the success handler's type
                    // check passes for anything this parser produces.
                    e result = new e();
                    if (json != null) {
                        try {
                            // code and data both go through methods named OooO00o, using the int
                            // and String overloads respectively.
                            result.OooO00o(JsonParser.getInt(json, "code"));
                            result.OooO0O0(JsonParser.getString(json, "msg"));
                            result.OooO00o(JsonParser.getString(json, "data"));
                        } catch (Exception e) {
                            LOG.e("NetChannelReader", "parseData, data parse error!", e);
                        }
                    }
                    return result;
                }
            });
        }
    }
}
