/* Stand-in for the vivo union SDK (account and id services), which cannot be had:
 * a failed request: code OooO00o(), message OooO0O0(). */
package com.vivo.unionsdk.q;

public class a_2 {

    private final int code;
    private final String message;

    public a_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int OooO00o() {
        return code;
    }

    public String OooO0O0() {
        return message;
    }
}
