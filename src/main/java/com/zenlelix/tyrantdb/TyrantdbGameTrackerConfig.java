/*
 * Holds public static, non-final strings for conversion tracking, as an id and label pair for each
 * of activation, user, charge and second login, plus single ids for inmobi and unity3d ads. Any
 * code can reassign them at runtime.
 */
package com.zenlelix.tyrantdb;

public class  TyrantdbGameTrackerConfig {

    //激活

    public static String activateConversionID = "YOUR_CONVERSION_ID";
    public static String activateLabel = "YOUR_ACTIVATE_LABEL";

    /**
     * Shares its initial value with the activation and charge ids, but it is a separate field.
     */
    public static String userConversionID = "YOUR_CONVERSION_ID";
    public static String userLabel = "YOUR_USER_LABEL";
    //付费转化

    public static String chargeConversionID = "YOUR_CONVERSION_ID";

    public static String chargeLabel = "YOUR_CHARGE_LABEL";

    //二次登录

    public static String secondLoginConversionID = "secondLoginConversionID";

    public static String secondLoginLabel = "secondLoginLabel";

    //inmobi

    public static String inmobiID = "inmobiID";

    //unity3d

    public static String unity3dAdsGameId = "unity3dAdsGameId";
}
