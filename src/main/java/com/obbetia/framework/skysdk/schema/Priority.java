package com.obbetia.framework.skysdk.schema;

/**
 * Command priority. SkyCmdPool serves the lowest ordinal first, so MAX is declared first.
 */
public enum Priority {
    MAX, HIGH, MID, LOW, MIN
}
