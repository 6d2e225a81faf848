/*
 * Connection kinds; NetworkUtils returns only NONE, WIFI or MOBILE, never AUTO.
 */
package network;

public enum NetworkType {
    AUTO, NONE, WIFI, MOBILE
}
