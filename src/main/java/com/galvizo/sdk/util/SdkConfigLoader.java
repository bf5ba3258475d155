/*
 * Obtains the SDK configuration from a cached copy in Prefs, a bundled asset or a remote XML URL,
 * and parses it with ConfigParser. Its capacity, interval and timeout are then copied into the
 * static ApiSettings. load picks the source through resolve, whose order depends on the refresh
 * time stored in Prefs, and keeps the result in a static field. getConfig returns that field, or
 * fills it from local data when it is empty.
 */
package com.galvizo.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.galvizo.sdk.api.ApiSettings;
import com.galvizo.sdk.config.SdkConfig;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * 负责sdkconfig的获取，sdkconfig可以本地配置文件，也可以远程获取
 *
 */
public class SdkConfigLoader {
	
	/**
	 * Result of the last load or getConfig call. It is null when every source failed.
	 */
	private static SdkConfig config;
	
	/**
	 * sdkconfig的加载
	 */
	public static void load(Context ctx, String sdkconfigUrl) {
		config = resolve(ctx, sdkconfigUrl);
		if(config != null){
			applyConfig(config);
		}
	}
	
	/**
	 * sdkconfig如果过期就重新获取，失败则使用本地，如果没过期则使用本地，失败使用远程
	 */
	private static SdkConfig resolve(Context ctx, String sdkconfigUrl) {
		
		// The default URL is used only when no URL was passed and hasAssetConfig returns false.
		// hasAssetConfig also returns false whenever a cached config string exists.
		if(TextUtils.isEmpty(sdkconfigUrl) && !hasAssetConfig(ctx,"galvizo_sdkconfig.xml")) {
			sdkconfigUrl = "http://config.example/sdkconfig.xml";
		}
		
		if(shouldRefresh(ctx)) {
			SdkConfig sc = fetchRemote(ctx, sdkconfigUrl);
			if(sc == null){
				sc = loadLocal(ctx);  // 如果过期远程获取失败了就加载本地的
			}
			return sc;
		} else {
			SdkConfig sc = loadLocal(ctx);
			if(sc == null) {
				sc = fetchRemote(ctx, sdkconfigUrl);  // 如果本地的都不行，那么只能依赖远程的了
			}
			return sc;
		}

	}
	
	 /**
		* 判断本地配置文件是否存在
		*/
	private static boolean hasAssetConfig(Context ctx,String path){
		boolean result = false;
		try {
			String configString = Prefs.getString(ctx, "com.galvizo.sdk.sdkconfig", "sdkConfigKey");// 获取缓存的sdkconfig
			if(!TextUtils.isEmpty(configString)){ // 缓存配置为空才去找本地文件
				return false; 
			}
			// Only top-level asset names are listed, so the path must match one of them exactly
			// after trimming.
			String[] mlistFiles = ctx.getAssets().list("");
			if(mlistFiles != null) {
				for(String tmpPath : mlistFiles) {
					if(tmpPath.equals(path.trim())) {
						return true;
					}
				}
			}
		} catch(Throwable ex){
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * 判断是否过期
	 * @return 如果过期或出错就返回true，否则就返回false。
	 */
	private static boolean shouldRefresh(Context ctx) {
		boolean shouldRefresh = true;
		try{
			long cur = System.currentTimeMillis();
			long lastRequestTime = Prefs.getLong(ctx, "com.galvizo.sdk.other", "lastUpdateTime");
			// Refresh is due when flag 1 is set and at least 86400000 ms (24 hours) have passed,
			// or when flag 0 is set and at least 259200000 ms (72 hours) have passed. With neither
			// flag set it is never due, and any exception keeps the default of true.
			boolean firstTime = ((StringUtils.hasFlag(ctx,1)) && ((cur - lastRequestTime) >= 86400000L)) ? true : false;
			boolean otherTime = ((StringUtils.hasFlag(ctx,0)) && ((cur - lastRequestTime) >= 259200000L)) ? true : false;
			if(!firstTime && !otherTime) {
				shouldRefresh = false;
			} 
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return shouldRefresh;
	}
	
	/**
	 * 从服务端请求
	 */
	public static SdkConfig fetchRemote(Context ctx, String sdkconfigUrl) {
		if(TextUtils.isEmpty(sdkconfigUrl)) return null;
		if(!DeviceUtils2.isNetworkAvailable(ctx)) return null;
		
		HttpClient client = HttpClient.getInstance(ctx);
		String configData = client.fetch(sdkconfigUrl);  // 获取服务端sdkconfig
		SdkConfig sc =  null;
		if(configData != null) {
			try {
				sc = ConfigParser.parse(new java.io.ByteArrayInputStream(configData.getBytes("UTF-8")));
				// 如果解析正确则存储
				if(sc != null && sc.items != null && sc.items.size() > 0){
					// Only a parse with at least one item is cached and timestamped. An empty or
					// unparsable reply therefore neither overwrites the cache nor resets the
					// refresh clock.
					Prefs.putString(ctx, "com.galvizo.sdk.sdkconfig", "sdkConfigKey", configData); // 存储配置
					Prefs.putLong(ctx, "com.galvizo.sdk.other", "lastUpdateTime", System.currentTimeMillis()); //存储更新时间
					Logger.log("sdkconfig更新成功");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return sc;
	}
	
	/**
	 * sdk自动更新机制，本地sdkconfig的运用
	 */
	public static SdkConfig loadLocal(Context ctx) {
		try {
			String configData = Prefs.getString(ctx, "com.galvizo.sdk.sdkconfig", "sdkConfigKey");// 获取缓存的sdkconfig
			InputStream in = null;
			try {
				// A non-empty cached string is used before the bundled asset. If opening the asset
				// fails, the stream stays null and null is returned.
				if(configData != null && configData.length() > 0) {
					in = new java.io.ByteArrayInputStream(configData.getBytes());
				} else {
					in = ctx.getAssets().open("galvizo_sdkconfig.xml");  // 本地获取sdkconfig
				}
			} catch(Exception ex){
			}
			
			return (in != null ? ConfigParser.parse(in) : null);

		} catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	private static void applyConfig(SdkConfig sc) {
		try {
			if(sc != null && sc.settings != null){
				// Capacity is applied as given, interval only when it is positive, and timeout is
				// read as seconds, so "15" becomes 15000 ms. A non-numeric value throws and skips
				// every field after it.
				if(!TextUtils.isEmpty(sc.settings.capacity))
					ApiSettings.capacity = Integer.parseInt(sc.settings.capacity);
				if(!TextUtils.isEmpty(sc.settings.interval)) {
					int interval = Integer.parseInt(sc.settings.interval);
					if(interval > 0){
						ApiSettings.interval = interval;
					}
				}
				if(!TextUtils.isEmpty(sc.settings.timeout))
					ApiSettings.timeout = Integer.parseInt(sc.settings.timeout) * 1000;
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * 获取SdkConfig对象
	 */
	public static SdkConfig getConfig(Context context) {
		// Falls back to local data only and never goes to the network. A config whose items are
		// null is reloaded on every call.
		if(config == null || config.items == null){
			config = loadLocal(context);
			applyConfig(config);
		}
		return config;
	}

}
