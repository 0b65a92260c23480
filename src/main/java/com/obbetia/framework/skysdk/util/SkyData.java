package com.obbetia.framework.skysdk.util;

/**
 * Data handed to a launched app: a record of the same form as SkyDataComposer's.
 */
public class SkyData extends SkyDataComposer {
}
