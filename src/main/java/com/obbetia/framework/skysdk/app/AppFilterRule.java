/*
 * Strategy for narrowing a list of SkyAppInfo entries, returning the resulting list.
 */
package com.obbetia.framework.skysdk.app;

import java.util.List;

public interface AppFilterRule
{
	public List<SkyAppInfo> filter(List<SkyAppInfo> skyAppInfoList);
}
