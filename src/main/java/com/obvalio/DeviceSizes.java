/*
 * Fills a device-name-to-pixel-size map from devicesizes.properties each time one is constructed.
 */
package com.obvalio;

import java.util.HashMap;
import java.util.Properties;

/**
 * The screen size, in pixels of the longer side, of each device that the game's art is made for,
 * by device name, from devicesizes.properties; {@link #KEY_DEFAULT} names the size the game uses.
 */
public class DeviceSizes extends HashMap<String, Integer> {
    public static final String KEY_DEFAULT = "default";

    public DeviceSizes() {
        Properties sizes = StringUtil.loadProperties("devicesizes.properties");
        for (String name : sizes.stringPropertyNames()) {
            // Values are trimmed before parsing, so " 960 " gives 960; a value that isn't an
            // integer throws NumberFormatException and no map is built.
            put(name, Integer.valueOf(sizes.getProperty(name).trim()));
        }
    }
}
