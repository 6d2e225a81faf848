/*
 * Holds the eight-byte marker that channel readers match at the very end of a ZIP comment to find
 * the channel value stored before it.
 */
package common;

/**
 * Constants shared by the channel readers.
 */
public final class ChannelConstants {

    /**
     * The 8 bytes that end a ZIP comment holding a channel: [UTF-8 value][u16 little-endian value
     * length][MAGIC].
     */
    public static final byte[] MAGIC = {'l', 't', 'l', 'o', 'v', 'e', 'z', 'h'};

    private ChannelConstants() {
    }
}
