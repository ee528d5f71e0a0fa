/*
 * Exchanges status messages with other parts of the same app through broadcasts whose "gow_type"
 * extra names the message. onReceive handles three request types. An init-status request gets an
 * init-finished broadcast when the SDK is initialized. An ad-show request is passed to the SDK as
 * an external ad action. A user-status request triggers BroadcastUserStatus. Outgoing messages use
 * the response action and are limited to this app's package.
 */
package com.landetor.sdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.landetor.sdk.LandeTor;
import com.landetor.sdk.L;

import org.json.JSONObject;

public class GOWBroadcast extends BroadcastReceiver {

    /**
     * Action set on every outgoing message; incoming requests are told apart by MSG_TYPE, not by
     * their action.
     */
    final static String BROADCAST_MESSAGE_ACTION = "com.landetor.action.Response";

    final static String MSG_TYPE = "gow_type";
    final static String BR_GOW_INIT_FINISHED = "com.landetor.initfinish";
    final static String BR_GOW_INITSTATUS_REQUEST = "com.landetor.initstatus.request";

    final static String BR_GOW_USER_STATUS = "com.landetor.userstatus";
    final static String BR_GOW_USERSTATUS_REQUEST = "com.landetor.userstatus.request";

    final static String BR_GOW_ADSHOW_REQUEST = "com.landetor.ad.show.request";


    final static String TAG ="GOWBroadcast";

    final static String DATA_AD_PRICE = "price";
    final static String DATA_AD_TYPE = "type";
    final static String DATA_AD_UNIT_TYPE = "adUnitType";

    final static String DATA_AD_PLATFORM = "adPlatform";

    final static String DATA_AD_ENABLED = "adsEnabled";


    public GOWBroadcast(){



    }


    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            L.d(TAG, "INTERNAL OnBroadcastReceive:" + intent.toString());

            Bundle extra = intent.getExtras();
            // A broadcast with no extras or no type throws here; the catch below swallows it and
            // nothing is answered.
            String type = extra.getString(MSG_TYPE);

            //Send SDK online bit immediately
            if(type.equals(BR_GOW_INITSTATUS_REQUEST) && LandeTor.IsSdkInitalized()){
                // If the SDK is not yet initialized, the init-status request gets no answer.
                BroadcastSDKInitFinish(context);
            }

            if(type.equals(BR_GOW_ADSHOW_REQUEST)) {


                // getDouble returns 0.0 when the price extra is absent, so such an ad is reported
                // with a zero price.
                Double price = extra.getDouble(DATA_AD_PRICE);
                String adType = extra.getString(DATA_AD_TYPE);
                String unitType = extra.getString(DATA_AD_UNIT_TYPE);

                String adPlatform = extra.getString(DATA_AD_PLATFORM);
                // A null or empty platform falls back to a fixed default name.
                if(adPlatform == null || adPlatform.isEmpty()){
                    adPlatform = "fyber";
                }

                // Ad-show requests that arrive before initialization are dropped, not queued.
                if(LandeTor.IsSdkInitalized()){
                    LandeTor.getInstance().extAdAction(price, adPlatform, adType, unitType);
                }

            }

            if(type.equals(BR_GOW_USERSTATUS_REQUEST)){
                BroadcastUserStatus(context);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Single point through which every outgoing intent is sent.
     */
    public static void Broadcast(Context context, Intent intent){

        context.sendBroadcast(intent);
    }

    /**
     * Sends the ads-enabled flag from the SDK properties. If the properties lack that key, nothing
     * is sent, so a user-status request can go unanswered.
     */
    public static void BroadcastUserStatus(Context context){

        try {
            if (LandeTor.getInstance() == null) {
                Log.w(TAG, "BroadcastUserStatus: LandeTor instance is null");
                return;
            }

            JSONObject userInfo = LandeTor.GetProperties();
            if(userInfo.has(DATA_AD_ENABLED)) {

                boolean adsEnabled = userInfo.getBoolean(DATA_AD_ENABLED);


                Intent intent = new Intent();
                // Setting the package keeps the broadcast inside this app.
                intent.setPackage(context.getPackageName());
                intent.setAction(BROADCAST_MESSAGE_ACTION);
                intent.putExtra(MSG_TYPE, BR_GOW_USER_STATUS);
                intent.putExtra(DATA_AD_ENABLED, adsEnabled);

                //Broadcast only ads enabled
                Broadcast(context, intent);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    /**
     * Carries only the type extra; the message's arrival is itself the init-finished signal.
     */
    public static void BroadcastSDKInitFinish(Context context) {

        try {
            Intent intent = new Intent();
            intent.setPackage(context.getPackageName());
            intent.setAction(BROADCAST_MESSAGE_ACTION);
            intent.putExtra(MSG_TYPE, BR_GOW_INIT_FINISHED);
            Broadcast(context, intent);
        }catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}
