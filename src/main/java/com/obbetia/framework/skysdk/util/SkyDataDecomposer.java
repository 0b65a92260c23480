/*
 * Parses an '&'-separated record of URL-encoded key=value pairs into a map; null or empty input
 * gives an empty record.
 */
package com.obbetia.framework.skysdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a record written by SkyDataComposer.
 */
public class SkyDataDecomposer {
    private final Map<String, String> values = new HashMap<>();

    public SkyDataDecomposer(String data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        try {
            // Splitting on a raw '&' works because the composer encodes any '&' inside data as
            // %26.
            for (String pair : data.split("&")) {
                int eq = pair.indexOf('=');
                // Parts with no '=' or with an empty key are skipped. For example, "n=12&x&=5"
                // keeps only n. Only the first '=' splits a part.
                if (eq > 0) {
                    // If a key appears twice, the later value replaces the earlier one.
                    values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * This is true even when the value is empty, as for a null the composer stored as "".
     */
    public boolean hasValue(String key) {
        return values.containsKey(key);
    }

    /** null when the key is absent. */
    public String getStringValue(String key) {
        return values.get(key);
    }

    /** 0 when the key is absent or not a number. */
    public int getIntValue(String key) {
        try {
            // A missing key passes null, which also throws NumberFormatException, so both an
            // absent key and a value like "abc" give 0.
            return Integer.parseInt(values.get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
