/*
 * Extends the app record with store-listing fields and converts it to and from a keyed text form
 * through SkyDataComposer and SkyDataDecomposer. deserialize reads each key into a field, and
 * serialize writes the same keys back, adding a fixed task_type entry; the three URL fields pass
 * through decodeUrl on the way in and encodeUrl on the way out. The instance itself is the shared
 * state: deserialize overwrites every field it reads except operateMode, which keeps its current
 * value when controller_type is absent.
 */
package com.obbetia.framework.skysdk.app;

import com.obbetia.framework.skysdk.util.Base64;
import com.obbetia.framework.skysdk.util.SkyDataComposer;
import com.obbetia.framework.skysdk.util.SkyDataDecomposer;

public class SkyNetAppInfo extends SkyAppInfo
{
	public String downloadUrl = "";
	public String description = "";
	public String note = "";
	/**
	 * Hides the inherited long size with a String, so code holding this object as a SkyAppInfo
	 * reads the parent's field, which deserialize never sets and which stays 0.
	 */
	public String size = "";
	public String createDate = "";
	public String screenShotsUrl = "";
	public String iconUrl = "";
	public String score = "";
	public String downloadedTimes = "";
	public String updateInfo = "";
	public String language = "中文";
	public int operateMode = 0;
	
	public int appid = -1;

	public void deserialize(String json)
	{
		SkyDataDecomposer parser = new SkyDataDecomposer(json);
		appName = parser.getStringValue("ap_name");
		pname = parser.getStringValue("ap_package");
		description = parser.getStringValue("ap_introduction");
		iconUrl = decodeUrl(parser.getStringValue("ap_icon"));
		screenShotsUrl = decodeUrl(parser.getStringValue("vs_cover"));
		versionCode = parser.getIntValue("vs_code");
		// Only this key is checked before reading; every other key is read from the parser
		// unconditionally.
		if(parser.hasValue("controller_type"))
			operateMode = parser.getIntValue("controller_type");
		createDate = parser.getStringValue("vs_created_date");
		versionName = parser.getStringValue("vs_name");
		downloadUrl = decodeUrl(parser.getStringValue("vs_res"));
		size = parser.getStringValue("vs_filesize");
		minSdkVersion = parser.getIntValue("vs_minsdkversion");
		note = parser.getStringValue("vs_note");
		
		appid = parser.getIntValue("ap_id");
		score = parser.getStringValue("ap_score");
		downloadedTimes = parser.getStringValue("ap_download_times");
		language = parser.getStringValue("language");
	}

	public String serialize()
	{
		SkyDataComposer composer = new SkyDataComposer();
		composer.addValue("task_type", "SKYWORTHAPP");
		composer.addValue("ap_name", appName);
		composer.addValue("ap_package", pname);
		composer.addValue("ap_introduction", description);
		composer.addValue("ap_icon", encodeUrl(iconUrl));
		composer.addValue("vs_cover", encodeUrl(screenShotsUrl));
		composer.addValue("vs_code", versionCode);
		composer.addValue("vs_created_date", createDate);
		composer.addValue("vs_name", versionName);
		composer.addValue("vs_res", encodeUrl(downloadUrl));
		composer.addValue("vs_filesize", size);
		composer.addValue("vs_minsdkversion", minSdkVersion);
		composer.addValue("vs_note", note);
		composer.addValue("controller_type",operateMode);
		
		composer.addValue("ap_id", appid);
		composer.addValue("ap_score", score);
		composer.addValue("ap_download_times", downloadedTimes);
		composer.addValue("language", language);
		
		return composer.toString();
	}

	/**
	 * Values starting with "http", "https:" URLs included, are Base64-encoded; anything else is
	 * returned as is.
	 */
	public String encodeUrl(String url)
	{
		if (url.startsWith("http"))
			return Base64.encodeToString(url.getBytes());
		else
			return url;
	}
	
	/**
	 * Base64-decodes the value into a String using the platform charset; any exception while
	 * decoding yields an empty string instead of propagating to deserialize.
	 */
	public String decodeUrl(String url)
	{
		String result = "";
		try
		{
			byte[] buf = Base64.decode(url);
			result = new String(buf);
		} catch (Exception e)
		{
			result = "";
		}
		return result;
	}
}
