/*
 * Shows a full-screen promotional interstitial built from intent extras: a title, message, target
 * URL, campaign id and two cached image keys. onCreate reads the extras and inflates the layout.
 * UpdateOrientation then locks the screen to the SDK's base orientation and picks the matching
 * cached bitmap, falling back to the other orientation's image. Tapping the image reports a
 * "clicked" ad event for the campaign and opens the URL in a viewer. The close button, back key
 * and image tap all go through CloseActivity, which notifies the SDK that the ad closed before
 * finishing.
 */
package com.landetor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.landetor.sdk.util.CacheManager;

public class BasePromoActivity extends Activity
{
    boolean portrait = false;



    /**
     * Filled from the launching intent's extras in onCreate; any extra that is missing stays null.
     */
    String title;
    String message;
    String url;
    String portrait_image;
    String landscape_image;
    /**
     * Campaign id sent with the "clicked" ad event when the image is tapped.
     */
    String camp;

    Bitmap bitmap;

    Button closeButton;
    ImageView image;

    Button buttonInstall;
    TextView messageText;
    TextView titleText;

    private final static String TAG = "GOW.PromoActivity";

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        try {
            // Must run before setContentView, because window features cannot be requested once
            // content has been set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Intent intent = getIntent();
            camp = intent.getStringExtra("camp");


            title = intent.getStringExtra("title");
            message = intent.getStringExtra("message");
            url = intent.getStringExtra("url");
            portrait_image = intent.getStringExtra("portrait_image");
            landscape_image = intent.getStringExtra("landscape_image");

            // The same layout is inflated for both orientations; only the bitmap shown in it
            // depends on orientation.
            setContentView(R.layout.gow_activity_promo_portrait);


            image = findViewById(R.id.gow_interstitial_image);

            closeButton = findViewById(R.id.gow_close_button);

            // Runs after image is looked up because it puts the chosen bitmap into that view; with
            // a null image the bitmap is skipped.
            UpdateOrientation();

            if (closeButton != null) {
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CloseActivity();
                    }
                });
            }

            if(image != null){

                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(LandeTor.getInstance() != null){
                            LandeTor.getInstance().AdEvent(camp, "clicked");
                        }

                        // The viewer is started after CloseActivity; this still works because
                        // finish only schedules this activity's teardown. A missing url or one no
                        // app handles only closes the promo.
                        CloseActivity();
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

            }

        } catch (Exception e) {
            // Any failure during setup closes the activity instead of leaving a partly built
            // screen.
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key takes the same close path, so the SDK is told about this dismissal too.
        CloseActivity();
    }

    /**
     * Notifies the SDK before finishing; an exception from either step is printed and not
     * rethrown.
     */
    private void CloseActivity(){

        try{
            if(LandeTor.getInstance() != null){
                LandeTor.getInstance().notifyAdClosed();
            }

            this.finish();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Chooses the image by the SDK's base orientation, not the device's current one. Example: with
     * a landscape base and no cached landscape bitmap, it logs and tries the portrait key instead.
     * Any base orientation other than landscape or portrait leaves bitmap null, so it only logs.
     */
    public void UpdateOrientation(){

        try {

            Bitmap bitmap = null;
            // If the SDK instance is absent, the resulting exception is handled by the catch
            // below, which runs the resize path.
            int baseOrientation = LandeTor.getInstance().getBaseOrientation();
            if(baseOrientation == Configuration.ORIENTATION_LANDSCAPE) {

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                bitmap = CacheManager.GetBitmap(landscape_image);
                if(bitmap == null){
                    Log.e(TAG, "Landscape bitmap is null");
                    bitmap = CacheManager.GetBitmap(portrait_image);
                }

            }
            else if(baseOrientation == Configuration.ORIENTATION_PORTRAIT){

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                bitmap = CacheManager.GetBitmap(portrait_image);
                if(bitmap == null){
                    Log.e(TAG, "Portrait bitmap is null");
                    bitmap = CacheManager.GetBitmap(landscape_image);
                }


            }

            if(bitmap != null) {

                if (image != null) {
                    image.setImageBitmap(bitmap);
                }
            } else{
                Log.e(TAG, "CheckOrientation: bitmap is null");
            }
        }catch (Exception ex){
            // On any failure while choosing or setting the image, both cached image keys are
            // passed to CacheManager.Resize.
            Log.e(TAG, "resizing");
            //Ensure that default portraits and landscapes are resized
            CacheManager.Resize(landscape_image);
            CacheManager.Resize(portrait_image);
        }

    }





    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


}
