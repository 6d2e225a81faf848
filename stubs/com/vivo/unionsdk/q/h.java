/* Stand-in for the vivo union SDK (account and id services), which cannot be had:
 * a parsed response entity. */
package com.vivo.unionsdk.q;

public interface h {
}
