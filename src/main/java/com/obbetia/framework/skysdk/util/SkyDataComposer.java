/*
 * Builds a record of named values in insertion order and writes it as URL-encoded key=value pairs
 * joined by '&', which SkyDataDecomposer can split back apart.
 */
package com.obbetia.framework.skysdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes a record of named values as key=value pairs joined by '&', each part URL-encoded, so that
 * SkyDataDecomposer reads back what was written.
 */
public class SkyDataComposer {
    /**
     * The LinkedHashMap keeps output in insertion order. Adding an existing key again replaces its
     * value but keeps its first position.
     */
    private final Map<String, String> values = new LinkedHashMap<>();

    public void addValue(String key, String value) {
        // A null value is stored as "", so encoding never sees null and a reader finds the key
        // with an empty value.
        values.put(key, value == null ? "" : value);
    }

    public void addValue(String key, int value) {
        values.put(key, String.valueOf(value));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Encoding each part keeps '&' and '=' inside data from breaking the format. For
                // example, key "a b" with value "x&y" is written as a+b=x%26y.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
