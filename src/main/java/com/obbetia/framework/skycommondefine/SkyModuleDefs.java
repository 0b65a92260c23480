package com.obbetia.framework.skycommondefine;

public class SkyModuleDefs {
	 
	
	/**
	 * Ordinals are positional, so adding, removing or moving an entry renumbers every entry after
	 * it.
	 */
	public enum SKY_SERVICE{

		SKY_MODUAL_RANDOM,
		/**
		 * SKY_MODULE_SYSTEM_SERVICE through SKY_MODULE_PUSH_SERVICE (ordinals 1 to 14) follow the
		 * order of the fourteen URIs in SERVICE_URI_TABLE, so a constant's URI sits at index
		 * ordinal minus 1. For example, SKY_MODULE_TV_SERVICE has ordinal 6 and pairs with index
		 * 5, the TV service URI.
		 */
		SKY_MODULE_SYSTEM_SERVICE,
		SKY_MODULE_APP_SERVICE,
		SKY_MODULE_MEDIA_SERVICE,
		SKY_MODULE_DE_SERVICE,
		SKY_MODULE_USER_SERVICE,
		SKY_MODULE_TV_SERVICE,
		SKY_MODULE_NET_SERVICE,
		SKY_MODULE_UIVIEW_SERVICE,
		SKY_MODULE_SUI_SERVICE,		
		SKY_MODULE_COOCAA_SERVICE,
		SKY_MODULE_IM_SERVICE,
		SKY_MODULE_SERVICE_SEND,
		SKY_MODULE_SEARCH_SERVICE,
		/**
		 * This is the last entry with a URI. The entries after it, down to
		 * SKY_MODULE_LOADER_SERVICE, have none.
		 */
		SKY_MODULE_PUSH_SERVICE,

		//扩展
		SKY_MODULE_VIDEO_PLAYER,
		SKY_MODULE_PICTURE_PLAYER,
		SKY_MODULE_MUSIC_PLAYER,
		SKY_MODULE_HOME,
		SKY_MODULE_INFO_SERVICE,
		SKY_MODULE_DEPARTMENT_STORE_SERVICE,
		SKY_MODULE_LAUNCHER,
		SKY_MODULE_FACTORY,
		SKY_MODULE_HOMEPAGE,
		SKY_MODULE_RADIO_PLAYER,
		SKY_MODULE_BROWSER,
		SKY_MODULE_LOADER_SERVICE,

		/**
		 * It has ordinal 27, the number of constants before it, so it serves as a count only while
		 * it stays last.
		 */
		SKY_MODULE_COUNT			
	
		
	};
	
	//电视架构后台服务
	public static final String MEDIA_SCENCE_SERVICE = "com.obbetia.service.scenceservice.MediaScenceService";
	public static final String NET_SCENCE_SERVICE = "com.obbetia.service.scenceservice.NetScenceService";
	public static final String TV_SCENCE_SERVICE = "com.obbetia.service.scenceservice.TVScenceService";
	public static final String PLAYER_SCENCE_SERVICE = "com.obbetia.service.scenceservice.PlayerScenceService";
	public static final String USER_SCENCE_SERVICE = "com.obbetia.service.scenceservice.UserScenceService";
	public static final String DE_SCENCE_SERVICE = "com.obbetia.service.scenceservice.DEScenceService";
	public static final String PUSH_SCENCE_SERVICE = "com.obbetia.service.scenceservice.PushScenceService";
	
	/**
	 * These values are the same strings as the matching UI_*_PACKAGE constants further down, and
	 * APPSTORE_MODULE equals APPSTORE_PACKAGE. Changing one without the other puts them out of
	 * step.
	 */
	public static final String UI_COMMON_MODULE="com.elraro.uicommon";
	public static final String UI_CONTENT_MODULE="com.elraro.uicontent";
	public static final String UI_TV_MODULE="com.elraro.uitv";
	public static final String UI_OTHER_MODULE="com.elraro.uiother";
	
	/**
	 * Each class name from here to SUI_SERVICE_CLASS begins with its matching *_PACKAGE string,
	 * for example DE_SERVICE_CLASS with DE_PACKAGE.
	 */
	public static final String PLAYER_CLASS="com.elraro.player.Player";
	public static final String APPSTORE_MODULE="com.elraro.appstore";
	public static final String PICTURE_PLAYER_ACTIVITY="com.elraro.pictureplayer.activity.PlayerActivity";
	public static final String PICTURE_PLAYER4K_ACTIVITY="com.elraro.pictureplayer4K.activity.PlayerActivity";


	public static final String DE_SERVICE_CLASS="com.elraro.de.DEService";
	
	public static final String LOADER_SERVICE_CLASS = "com.elraro.loader.loaderservice.LoaderService";

	public static final String AD_SERVICE_CLASS ="com.elraro.ad.AdService";
	
	public static final String SUI_SERVICE_CLASS ="com.elraro.sui.SUIService";

	/**
	 * -1 differs from every SKY_SERVICE ordinal, which run from 0 to 27.
	 */
	public static final int NONE_MODULE_ID = -1;


	//System
	public static final String SYSTEM_PACKAGE = "com.elraro.system";
	public static final String TV_PACKAGE = "com.elraro.tv";
	public static final String USER_PACKAGE = "com.elraro.user";

	public static final String MEDIA_PACKAGE = "com.elraro.media";
	public static final String FAKE_UILOGIC_PACKAGE = "com.fake.uilogic";
	public static final String PUSH_PACKAGE = "com.elraro.push";
	public static final String COLORFUL_UILOGIC_PACKAGE = "com.obbetia.colorful.uilogic";
	
	
	public static final String UI_COMMON_PACKAGE = "com.elraro.uicommon";
	public static final String UI_CONTENT_PACKAGE ="com.elraro.uicontent";
	public static final String UI_TV_PACKAGE = "com.elraro.uitv";
	public static final String UI_OTHER_PACKAGE = "com.elraro.uiother";
	public static final String PLAYER_PACKAGE="com.elraro.player";
	public static final String APPSTORE_PACKAGE = "com.elraro.appstore";
	public static final String PICTURE_PLAYER_PACKAGE = "com.elraro.pictureplayer";
	public static final String DE_PACKAGE		   = "com.elraro.de";
	public static final String LOADER_PACKAGE	   ="com.elraro.loader";
	public static final String AD_PACKAGE="com.elraro.ad";
	public static final String SUI_PACKAGE="com.elraro.sui";
	/**
	 * PICTURE_PLAYER_PACKAGE is a string prefix of this value, so a prefix comparison cannot tell
	 * the two apart.
	 */
	public static final String PICTURE_PLAYER4K_PACKAGE="com.elraro.pictureplayer4K";


	
	/**
	 * The system, TV, user and media class names begin with their *_PACKAGE strings, and
	 * UILOGIC_SERVICE_CLASS begins with COLORFUL_UILOGIC_PACKAGE.
	 */
	public static final String SYSTEM_ACTIVITY_CLASS = "com.elraro.system.SystemActivity";
	public static final String TV_SERVICE_CLASS = "com.elraro.tv.service.SkyTvService";
	public static final String USER_SERVICE_CLASS = "com.elraro.user.UserService";
	public static final String MEDIA_SERVICE_CLASS = "com.elraro.media.service.main.MediaService";
	public static final String PUSH_SERVICE_CLASS = "com.skworth.push.PushService";
	public static final String UILOGIC_SERVICE_CLASS = "com.obbetia.colorful.uilogic.UILogicService";

	
	/*********************************
	 * 
	 * 服务模块
	 * 
	 * ********************************/
	public static final String[] SERVICE_URI_TABLE = {
		"elraro://com.obbetia.service.systemservice/com.obbetia.service.SystemService", //system service
		"elraro://com.obbetia.service.appservice/com.obbetia.service.AppService", //app service
		"elraro://com.obbetia.service.mediaservice/com.obbetia.service.MediaService",//media service
		"elraro://com.obbetia.service.deservice/com.obbetia.service.DEService", //de service
		"elraro://com.obbetia.service.userservice/com.obbetia.service.UserService", //user service
	    "elraro://com.obbetia.service.tvservice/com.obbetia.service.TVService", //tv  service
		"elraro://com.obbetia.service.netservice/com.obbetia.service.NetService", //net service
		"elraro://com.obbetia.service.uiviewservice/com.obbetia.service.UIViewService", //UIView service
		"elraro://com.obbetia.service.suiservice/com.obbetia.service.SUIService", //SUI service
		
		"elraro://com.obbetia.service.coocaaservice/com.obbetia.service.CoocaaService",
		"elraro://com.obbetia.service.imservice/com.obbetia.service.IMService",
		"elraro://com.obbetia.service.servicesend/com.obbetia.service.SserviceSend",
		"elraro://com.obbetia.service.searchservice/com.obbetia.service.SearchService",
		"elraro://com.obbetia.service.pushservice/com.obbetia.service.PushService"
		};
}
