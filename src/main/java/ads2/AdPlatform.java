/*
 * Lists the supported ad platforms, each with its config name and its SDK type string; the one
 * entry uses the same text for both.
 */
package ads2;

/**
 * 广告平台。getName is the platformName of the platform's entry in the ad config; getValue is the
 * SDK type that the listeners receive first.
 */
public enum AdPlatform {
    VIVO("vivo", "vivo");

    private final String name;
    private final String value;

    AdPlatform(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
