/*
 * Enforces per-key daily limits on video ad plays and keeps the counts in default preferences.
 * Limits are held in memory: setLimit sets the "default" key, setLimitMap adds others, and a key
 * with no limit gets 0. The current day comes only from setTodayTime, and until it is set
 * shouldDisplay refuses every key. finishDisplay counts a play against the key last passed to
 * setCurrentPlayKey, and one stored last-play day shared by all keys decides when counts start
 * over.
 */
package com.solrolix.game.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;

import com.wwcd.util.StringUtil;
import com.wwcd.util.preference.DefaultPreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class VideoLimitManager {
	private static final int DEFAULT_LIMIT_COUNT = 5;
	private static final String PLAY_DAY_KEY = "VIDEO_PLAY_DAY_KEY";
	private static final String PLAY_TIMES_KEY = "VIDEO_PLAY_TIMES_KEY";
	private static final String PLAY_TIMES_DEFAULT_SUBKEY="default";
	
	static Activity _activity; 
	/**
	 * Must run before shouldDisplay, finishDisplay or remainAdPlayTimes, which read preferences
	 * through _activity; it also resets the default limit to 5.
	 */
	public static void init(Activity activity){
		setLimit(DEFAULT_LIMIT_COUNT);
		_activity = activity;
	}

	private static long todayTimeStamp = 0;
	
    private static Map<String,Integer> limitMap = new HashMap<String,Integer>();
    

	
	public static void setTodayTime(long time){
		// Takes seconds and stores milliseconds for Date; for example, 86400 becomes 86400000.
		todayTimeStamp = time * 1000;
	}
	public static void setLimit(int limit){
		
		limitMap.put(PLAY_TIMES_DEFAULT_SUBKEY, limit);
		Log.d("dh", "limit="+limit);
	}
	
	/**
	 * A key that was never given a limit returns 0, which makes shouldDisplay refuse it.
	 */
	private static int getLimitBySubKey(String subkey){
		Integer limit  = limitMap.get(subkey);
		if(limit  ==null){
			return 0 ;
		}else{
			return limit;
		}
	}
	
	/**
	 * 格式为:  key1_value1_key2_value2
	 * @param limit
	 */
	public static void setLimitMap(String limit){
		// Example: "a_3_b_x" stores a=3 and b=0, because a count that cannot be parsed falls back
		// to 0. An odd number of parts, as in "a_3_b", changes nothing.
		String[] arr = limit.split("_");
		if(arr.length%2!=0){
			return ;
		}
		for(int i=0;i<arr.length;i+=2){
			String key = arr[i];
			int value = 0;
			try{
				value = Integer.valueOf(arr[i+1]);
			}catch(Exception e){
				
			}
			Log.d("dh", "key="+key+", value="+value);
			limitMap.put(key, value);
		}
	}
	

	
	private static String currentPlayKey="";
	/**
	 * 在调用播放之前, 设置当前播放的是哪个key
	 * @param validKey
	 */
	public static void setCurrentPlayKey(String validKey){
		// Any key that StringUtil.isEmpty accepts counts as "default", so playAd() with no key
		// uses the default limit.
		if(StringUtil.isEmpty(validKey)){
			currentPlayKey = PLAY_TIMES_DEFAULT_SUBKEY;
		}else{
			currentPlayKey = validKey;
		}
	}
	
	private static int getPlayTimes(){
		return getPlayTimes(PLAY_TIMES_DEFAULT_SUBKEY);
	}
	private static int getPlayTimes(String subKey){
		String key = PLAY_TIMES_KEY+subKey;
		return DefaultPreferenceUtil.getInt(_activity, key, 0);
	}
	
	
	
	public static void finishDisplay(){
		finishDisplay(currentPlayKey);
	}
	
	@SuppressLint("SimpleDateFormat")
	private static String getTodayKey(){
		// The date is formatted in the default time zone, so the day changes at local midnight for
		// the given timestamp.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(todayTimeStamp));
	}
	private static void finishDisplay(String subKey){
		String lastPlayDay = DefaultPreferenceUtil.getString(_activity, PLAY_DAY_KEY, "");
		String today = getTodayKey();
		int  playTimes = 0;
		// A count stored on an earlier day is ignored, so the first play of a new day stores 1.
		if(lastPlayDay.equals(today)){
			playTimes = getPlayTimes(subKey);
		} 
		playTimes++;
		DefaultPreferenceUtil.setString(_activity, PLAY_DAY_KEY, today);
		setPlayTimes(subKey,playTimes);
		Log.d("dh", "finishDisplay(), today = "+today+",subkey="+subKey+", play_times = "+playTimes);
	}
	private static void setPlayTimes(int times){
		setPlayTimes(PLAY_TIMES_DEFAULT_SUBKEY, times);
	}
	private static void setPlayTimes(String subKey,int times){
		String key = PLAY_TIMES_KEY+subKey;
		DefaultPreferenceUtil.setInt(_activity, key, times);
	}
	
	public static boolean shouldDisplay(String validKey){
		if(StringUtil.isEmpty(validKey)){
			validKey = PLAY_TIMES_DEFAULT_SUBKEY;
		}
		String lastPlayDay = DefaultPreferenceUtil.getString(_activity, PLAY_DAY_KEY, "");
		String today = getTodayKey();
		// This is checked after preferences are read, so with no time set the result is false even
		// for a positive limit.
		if(todayTimeStamp==0){
			Log.e("dh","todayTimeStamp==0");
			return false;
		}
		int limit = getLimitBySubKey(validKey);
		// Example: with limit 5, a stored count of 4 for today gives true and a count of 5 gives
		// false.
		if(lastPlayDay.equals(today)){
			int playTimes = getPlayTimes(validKey);
			
			if(playTimes<limit){
				Log.d("dh", "shouldDisplay(true), today = "+today+", subkey="+validKey+",play_times = "+playTimes +", limit="+limit);
				return true;
			}else{
				Log.d("dh", "shouldDisplay(false), today = "+today+", subkey="+validKey+",play_times = "+playTimes +", limit="+limit);
				return false;
			}
		}else{
			//lastPlayDay 已经不是今天了, 设置今天播放次数为0, 限额大于0时返回true
			Log.d("dh", "shouldDisplay("+(limit>0)+"), today = "+today+", subkey="+validKey+",lastPlayDay = "+lastPlayDay);
			// On a new day the count of every key that has a limit is set to 0; keys without a
			// limit keep their stored count. The day marker is left for finishDisplay to update.
			Set<String> keys = limitMap.keySet();
			for(String key : keys){
				setPlayTimes(key, 0);
			}
			return limit>0;
		}
	}
	
	
	public static int remainAdPlayTimes(String validKey){
		if(validKey==null || validKey.isEmpty()){
			validKey = PLAY_TIMES_DEFAULT_SUBKEY;
		}
		// The day is not checked here, so a count left from an earlier day still lowers the result
		// until a new day's shouldDisplay clears it. Example: limit 5 with a count of 7 gives 0,
		// not -2.
		int remain = getLimitBySubKey(validKey) - getPlayTimes(validKey);
		return remain<=0?0:remain;
	}
	
	
	
	
	
}
