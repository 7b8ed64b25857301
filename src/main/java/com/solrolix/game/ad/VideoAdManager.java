/*
 * Holds one Vungle and one AppLovin video ad, keyed by their names. AdRatioManager weights decide
 * which of the two is tried first. init must run first, because every other method looks ads up in
 * the map it fills. Readiness also depends on VideoLimitManager's daily quota for a key, and
 * playAd records that key so a finished play is counted against it.
 */
package com.solrolix.game.ad;

import android.app.Activity;
import android.util.Log;

import com.solrolix.game.ad.video.AbstractVideoAd;
import com.solrolix.game.ad.video.ApplovinManager;
import com.solrolix.game.ad.video.VideoAdCallback;
import com.solrolix.game.ad.video.VungleManager;

import java.util.HashMap;
import java.util.Random;

public class VideoAdManager {

	private static HashMap<String,AbstractVideoAd> ADS = new HashMap<String,AbstractVideoAd>();

	private static AbstractVideoAd[] getShowOrder(){
		int vungle = AdRatioManager.getVideoRatio("vungle");
		int applovin = AdRatioManager.getVideoRatio("applovin");
		Log.e("dh", vungle+" "+applovin);
		// Example: vungle 70 and applovin 30 give values 0 to 99, and values 0 to 69 put Vungle
		// first, so it leads 70 times in 100. The sum must be positive, or nextInt throws
		// IllegalArgumentException.
		int value = new Random().nextInt(vungle+applovin);
		Log.e("dh", "value="+value);
		AbstractVideoAd[] arr = new AbstractVideoAd[2];
		if(value < vungle){
			arr[0] = ADS.get("vungle");
			arr[1] = ADS.get("applovin");
			Log.e("dh", "vungle, applovin");
		}else{
			arr[0] = ADS.get("applovin");
			arr[1] = ADS.get("vungle");
			Log.e("dh", "applovin, vungle");
		}
		
		return arr;
	}
	public static void init(Activity activity, IAdId id,VideoAdCallback callback) {
		VungleManager vungleAd = new VungleManager();
		vungleAd.onCreate(activity, id.getVungleVideoAdId(),callback);
		ADS.put(vungleAd.name(), vungleAd);
		ApplovinManager applovinAd = new ApplovinManager();
		applovinAd.onCreate(activity, "",callback);
		ADS.put(applovinAd.name(), applovinAd);
	}

	public static boolean isAdReady(){
		return isAdReady("");
	}
	public static boolean isAdReady(String key){
		if(VideoLimitManager.shouldDisplay(key)){
			return ADS.get("vungle").isAdReady() || ADS.get("applovin").isAdReady();
		}
		return false;
	}
	
	public static void onPause(){
		ADS.get("vungle").onPause();
	}
	
	public static void onResume(){
		ADS.get("vungle").onResume();
	}
	
	public static void playAd(){
		playAd("");
	}
	
	public static void playAd(String key){
		AbstractVideoAd[] order  = getShowOrder();
		
		VideoLimitManager.setCurrentPlayKey(key);
		// If neither ad is ready, nothing plays, though the current key has already been set.
		if(order[0].isAdReady()){
			order[0].showVideoAd();
		}else{
			if(order[1].isAdReady()){
				order[1].showVideoAd();
			}
		}
	}

	public static int videoCanPlayTimes(String key) {
		return VideoLimitManager.remainAdPlayTimes(key);
	}
	
}
