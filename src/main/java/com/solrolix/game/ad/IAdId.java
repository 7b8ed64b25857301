/*
 * Supplies per-network ad unit ids used when the ad managers initialise.
 */
package com.solrolix.game.ad;

public interface IAdId {


    String getInMobiInterstitialAdId();

    String getAdmobInterstitialAdId();



    String getInmobiVideoAdId();

    String getAdmobBannerAdid();

    String getVungleVideoAdId();


}
