/* Stand-in for the vivo ad SDK (com.vivo.mobilead), an ad service that is not rebuilt: only the members this app calls. */
package com.vivo.mobilead.model;

public class VLocation {
}
