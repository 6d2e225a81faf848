/*
 * JSON parsing fills these plain data holders: one network's credentials and its named slots.
 */
package com.ss.lib_ads.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad network's entry in the ad config JSON: its ids and its slots.
 */
public class AdConfig {
    public String platformName;
    public String appId;
    public String appKey;
    /**
     * Starts as an empty list, so a config built without slots iterates over nothing.
     */
    public List<AdSlot> slots = new ArrayList<>();

    /** name: the slot the game asks for; slotId: the network's position id; extra: passed on to the video loads. */
    public static class AdSlot {
        public String name;
        public String slotId;
        public int extra;
    }
}
