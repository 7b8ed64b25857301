package com.solrolix.game.ad;

import android.app.Activity;
import android.util.Log;

import com.solrolix.game.ad.interstitial.AdmobInterstitial;
import com.solrolix.game.ad.interstitial.AppLovinInterstitial;
import com.solrolix.game.ad.interstitial.IInterstitial;
import com.solrolix.game.ad.interstitial.InMobiInterstitial;

import java.util.HashMap;
import java.util.Random;

public class InterstitialAdManager {
	
	/**
	 * Keyed by name(); the literal keys used below must match those names, or lookups return null.
	 */
	private static HashMap<String,IInterstitial> ADS = new HashMap<String,IInterstitial>();
	
	
	/**
	 * Weighted order: the first slot is drawn by all three ratios, the second by the remaining
	 * two. For example, with inmobi 50, admob 30, applovin 20, inmobi leads half the time, and
	 * then admob comes before applovin 30 times in 50. The sum of all three must be positive, or
	 * nextInt throws IllegalArgumentException; when the two left for the second slot are both 0,
	 * no second draw is made and they follow in a fixed order.
	 */
	private static IInterstitial[] getShowOrder(){
		int inmobi = AdRatioManager.getInterstitialRatio("inmobi");
		int admob = AdRatioManager.getInterstitialRatio("admob");
		int applovin = AdRatioManager.getInterstitialRatio("applovin");
		Log.e("dh", inmobi+" "+admob+" " + applovin );
		IInterstitial[] arr = new IInterstitial[3];
		int v1 = new Random().nextInt(inmobi+admob+applovin);
		Log.e("dh", "v1="+v1);
		if(v1<inmobi){
			arr[0]=ADS.get("inmobi");
			int v2 = admob+applovin==0 ? 0 : new Random().nextInt(admob+applovin);
			Log.e("dh", "v2="+v2);
			if(v2<admob){
				arr[1]=ADS.get("admob");
				arr[2]=ADS.get("applovin");
			}else{
				arr[2]=ADS.get("admob");
				arr[1]=ADS.get("applovin");
			}
			
		}else if(v1<inmobi+admob){
			arr[0] = ADS.get("admob");
			int v2 = inmobi+applovin==0 ? 0 : new Random().nextInt(inmobi+applovin);
			Log.e("dh", "v2="+v2);
			if(v2<inmobi){
				arr[1]=ADS.get("inmobi");
				arr[2]=ADS.get("applovin");
			}else{
				arr[2]=ADS.get("inmobi");
				arr[1]=ADS.get("applovin");
			}
			
			
		}else{
			arr[0] = ADS.get("applovin");
			int v2 = inmobi+admob==0 ? 0 : new Random().nextInt(inmobi+admob);
			Log.e("dh", "v2="+v2);
			if(v2<inmobi){
				arr[1]=ADS.get("inmobi");
				arr[2]=ADS.get("admob");
			}else{
				arr[2]=ADS.get("inmobi");
				arr[1]=ADS.get("admob");
			}
		}
		return arr;
	}


	private static Activity _activity;
	public static void init(Activity activity,IAdId adid){
		_activity = activity;
		IInterstitial ad = new AdmobInterstitial();
		ad.init(_activity,adid.getAdmobInterstitialAdId());
		ADS.put(ad.name(), ad);
		
		ad = new InMobiInterstitial();
		ad.init(_activity, adid.getInMobiInterstitialAdId());
		ADS.put(ad.name(), ad);
		
		ad = new AppLovinInterstitial();
		ad.init(_activity, "");
		ADS.put(ad.name(), ad);
	}
	
	/**
	 * init must run first, or these lookups are null.
	 */
	public static boolean isAdReady(){
		return ADS.get("inmobi").isready()||ADS.get("admob").isready()||ADS.get("applovin").isready();
	}
	
	private static boolean show(IInterstitial ad){
		Log.e("dh","show ad, name="+ad.name());
		if(ad.isready()){
			ad.show();
		    return true;
		}else{
			return false;
		}
		
	}
	
	/**
	 * Moves to the next network only when the current one is not ready; if none is ready, nothing
	 * is shown.
	 */
	public static void showInterstitial(){
		
		IInterstitial[] order  = getShowOrder();
		Log.e("dh", "o:"+order[0].name()+","+order[1].name()+","+order[2].name());
		if(!show(order[0])){
			if(!show(order[1])){
				show(order[2]);
			}
		}
	}
	
	
	
	

}
