/* Stand-in for the vivo union SDK (account and id services), which cannot be had:
 * the attribution answer: code, msg and data (the channel). */
package com.vivo.unionsdk.k;

import com.vivo.unionsdk.q.h;

public class e implements h {

    private int code;
    private String msg;
    private String data;

    public int OooO00o() {
        return code;
    }

    public void OooO00o(int code) {
        this.code = code;
    }

    public String OooO0Oo() {
        return msg;
    }

    public void OooO0O0(String msg) {
        this.msg = msg;
    }

    public String OooO0OO() {
        return data;
    }

    public void OooO00o(String data) {
        this.data = data;
    }
}
