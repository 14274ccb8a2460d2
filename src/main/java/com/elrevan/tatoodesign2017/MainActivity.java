/*
 * Home screen with six category tiles, each opening its category grid, and the owner of the
 * interstitial timing used by the other screens. adDue and sessionTimer are static, so
 * Allimagesring and Onepagearring can construct a MainActivity of their own, call isAdDue or
 * resetTimer on it, and still act on the countdown started here. The timer runs for 30 seconds.
 * When it finishes, adDue turns true and the next tap loads an interstitial. Closing that ad, or a
 * failure to load it, calls resetTimer, which clears the flag and starts a new countdown.
 */
package com.elrevan.tatoodesign2017;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends AppCompatActivity {
    LinearLayout love_rel, cartoon_rel, flower_rel, taibal_rel, dragon_rel, god_rel;
    AdRequest adRequest;
    InterstitialAd interstitialAd;
    private AdView adView;
    /**
     * Written by the SessionTimer callbacks and by resetTimer, and read by the tap handlers; it is
     * static so that every instance shares it.
     */
    public static boolean adDue = false;
    static SessionTimer sessionTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        StoragePermissions perm = new StoragePermissions(this);
        if (!perm.hasWriteStoragePermission()) {
            perm.requestWriteStoragePermission();
        }

        // 30000 ms in total with a tick every 1000 ms: onTick keeps adDue false about 30 times,
        // then onFinish sets it true.
        sessionTimer = new SessionTimer(30000, 1000);
        sessionTimer.start();

        adView = (AdView) findViewById(R.id.adView);

        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);

        cartoon_rel = (LinearLayout) findViewById(R.id.cartoon_rel);
        dragon_rel = (LinearLayout) findViewById(R.id.dragon_rel);
        love_rel = (LinearLayout) findViewById(R.id.love_rel);
        taibal_rel = (LinearLayout) findViewById(R.id.taibal_rel);
        flower_rel = (LinearLayout) findViewById(R.id.flower_rel);
        god_rel = (LinearLayout) findViewById(R.id.god_rel);
        cartoon_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The ad is requested before the category screen starts; the launch does not wait
                // for it.
                if (adDue) {
                    showInterstitialAd();
                }
                Intent intent = new Intent(MainActivity.this, Allimagesjellery.class);
                startActivity(intent);

            }
        });
        dragon_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (adDue) {
                    showInterstitialAd();
                }
                Intent intent = new Intent(MainActivity.this, Allimagesbangles.class);
                startActivity(intent);


            }
        });
        love_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (adDue) {
                    showInterstitialAd();
                }
                Intent intent = new Intent(MainActivity.this, Allimagesearring.class);
                startActivity(intent);


            }
        });
        taibal_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (adDue) {
                    showInterstitialAd();
                }
                Intent intent = new Intent(MainActivity.this, Allimagespayal.class);
                startActivity(intent);


            }
        });
        flower_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (adDue) {
                    showInterstitialAd();
                }
                Intent intent = new Intent(MainActivity.this, Allimagespendant.class);
                startActivity(intent);


            }
        });
        god_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (adDue) {
                    showInterstitialAd();
                }
                Intent intent = new Intent(MainActivity.this, Allimagesring.class);
                startActivity(intent);


            }
        });

    }

    /**
     * Cancels the running countdown before replacing it, so the old timer cannot fire onFinish
     * later. adDue is cleared at once rather than waiting for the new timer's first tick.
     */
    public void resetTimer() {
        adDue = false;
        sessionTimer.cancel();
        sessionTimer = new SessionTimer(30000, 1000);
        sessionTimer.start();

    }

    public boolean isAdDue() {
        return adDue;
    }

    /**
     * A fresh interstitial on each call, shown once it has loaded; a close or a load failure both
     * restart the countdown.
     */
    public void showInterstitialAd() {

        // Create the InterstitialAd and set the adUnitId.
        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                showIfLoaded();
            }

            @Override
            public void onAdClosed() {

                resetTimer();

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                resetTimer();

            }

            private void showIfLoaded() {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }

            }
        });
    }

    // Marks an interstitial as due once the countdown has run out
    public class SessionTimer extends CountDownTimer {

        public SessionTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Stays true until resetTimer runs or a newly started timer ticks.
            adDue = true;
            Log.e("timer", "off");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            adDue = false;
            Log.e("timer", "on");
        }
    }


}
