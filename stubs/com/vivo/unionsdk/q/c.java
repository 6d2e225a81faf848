/* Stand-in for the vivo union SDK (account and id services), which cannot be had:
 * turns a response's JSON into an entity. */
package com.vivo.unionsdk.q;

import org.json.JSONObject;

public interface c {

    h parseData(JSONObject json);
}
