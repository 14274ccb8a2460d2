/*
 * Full-screen viewer for one category's images, opened at a chosen position. onCreate reads the
 * list that the grid screen stored as JSON in preferences, turns it back into ImageItem objects
 * with Gson, and feeds it to a ViewPager of zoomable pages. A separate demoImage is reloaded with
 * the selected page's URL whenever the page changes, and the share and save buttons both use the
 * bitmap in demoImage rather than the pager page. Share writes a PNG to the app's external
 * pictures folder and offers it through ACTION_SEND. Save asks for confirmation, writes a JPEG
 * under external storage and asks the media scanner to index it.
 */
package com.elrevan.tatoodesign2017;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Onepagearring extends AppCompatActivity {
    ViewPager viewPager;
    ImagePagerAdapter pagerAdapter;
    ImageView demoImage, leftArrow, nextArrow;
    RelativeLayout backButton;
    Button shareButton, saveButton;
    TextView headerText;
    /**
     * Replaced in onCreate by the deserialized list and indexed by page position in
     * onPageSelected.
     */
    ArrayList<ImageItem> images = new ArrayList<>();
    InterstitialAd interstitialAd;
    AdRequest adRequest;
    /**
     * Used only for isAdDue and resetTimer, which act on MainActivity's static flag and timer.
     */
    MainActivity mainActivity = new MainActivity();
    private AdView adView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_onepage);
        adView = (AdView) findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        viewPager = (ViewPager) findViewById(R.id.pageView);
        demoImage = (ImageView) findViewById(R.id.demoimage);
        backButton = (RelativeLayout) findViewById(R.id.back);
        leftArrow = (ImageView) findViewById(R.id.left);
        nextArrow = (ImageView) findViewById(R.id.next);
        saveButton = (Button) findViewById(R.id.save);
        shareButton = (Button) findViewById(R.id.share);
        headerText = (TextView) findViewById(R.id.header_txt);
        headerText.setText("Love Tattoo Design");
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mainActivity.isAdDue())
                {
                    showInterstitialAd();
                }
                // ViewPager clamps the target index into 0..count-1, so the left arrow on the
                // first page and the right arrow on the last page do nothing.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });
        nextArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mainActivity.isAdDue())
                {
                    showInterstitialAd();
                }
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mainActivity.isAdDue())
                {
                    showInterstitialAd();
                }
                onBackPressed();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mainActivity.isAdDue())
                {
                    showInterstitialAd();
                }
                // createShareUri returns null when demoImage has no bitmap yet or the file could
                // not be written; in that case no chooser opens.
                Uri uri = createShareUri(demoImage);
                if (uri != null) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.setType("image/*");
                    startActivity(Intent.createChooser(shareIntent, "Share Image"));
                }


            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mainActivity.isAdDue())
                {
                    showInterstitialAd();
                }
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Onepagearring.this);
                alertDialogBuilder.setMessage("Are you sure you want to save image?").setCancelable(false).setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Nothing is saved while the image is still loading or after it
                                // failed to load.
                                if (!(demoImage.getDrawable() instanceof BitmapDrawable)) {
                                    Toast.makeText(Onepagearring.this, "Couldn't save image", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The bitmap comes from demoImage, which follows the selected
                                // page.
                                Bitmap bitmap = ((BitmapDrawable) demoImage.getDrawable()).getBitmap();
                                File sdCard = Environment.getExternalStorageDirectory();
                                // The result of mkdirs is ignored. If the folder already exists it
                                // returns false and saving continues; if the folder cannot be
                                // made, the FileOutputStream call below fails and shows the error
                                // toast.
                                File file = new File(sdCard.getAbsolutePath() + "/Tatto Design");
                                file.mkdirs();
                                // The name is the current time in milliseconds, for example
                                // 123456789.jpg, so each save creates a new file.
                                String fname = String.format("%d.jpg", System.currentTimeMillis());
                                File destination = new File(file, fname);
                                FileOutputStream out = null;
                                try {
                                    out = new FileOutputStream(destination);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    Toast.makeText(Onepagearring.this, "Couldn't save image", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Writes a JPEG at quality 100.
                                boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                // A failed flush or close also sets saved to false, and close runs
                                // even when flush failed. The success toast and the media scan
                                // therefore need compress, flush and close all to succeed.
                                try {
                                    out.flush();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    saved = false;
                                }
                                try {
                                    out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    saved = false;
                                }
                                if (!saved) {
                                    Toast.makeText(Onepagearring.this, "Couldn't save image", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The scan broadcast lets gallery apps pick up the new file.
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri contentUri = Uri.fromFile(destination);
                                intent.setData(contentUri);
                                sendBroadcast(intent);
                                Toast.makeText(Onepagearring.this, "Saved image", Toast.LENGTH_SHORT).show();
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();


            }
        });


        // Requires a "pos" extra holding a decimal index within the stored list; Integer.parseInt
        // throws on a missing or non-numeric value. If no list is stored under "naimee"/"patel",
        // fromJson yields null and images.size() throws.
        Intent i = getIntent();
        String pos = i.getStringExtra("pos");
        SharedPreferences sp = getSharedPreferences("naimee", MODE_PRIVATE);
        Gson gson = new Gson();
        String json = sp.getString("patel", null);
        images = gson.fromJson(json, new TypeToken<ArrayList<ImageItem>>() {
        }.getType());
        Log.e("rgehnukmg", String.valueOf(images.size()));
        pagerAdapter = new ImagePagerAdapter(this, images);
        viewPager.setAdapter(pagerAdapter);
        // The page listener is attached only after this, so demoImage is loaded here for the
        // starting position; later page changes are handled in onPageSelected.
        viewPager.setCurrentItem(Integer.parseInt(pos));
        String url = images.get(Integer.parseInt(pos)).getUrl();
        Picasso.with(getApplicationContext())
                .load(url)
                .into(demoImage, new Callback() {
                    @Override
                    public void onSuccess() {


                    }

                    @Override
                    public void onError() {

                    }
                });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Runs for arrow taps and swipes alike, keeping demoImage on the URL of the page
                // just selected.
                String url = images.get(position).getUrl();
                Picasso.with(getApplicationContext())
                        .load(url)
                        .into(demoImage, new Callback() {
                            @Override
                            public void onSuccess() {


                            }

                            @Override
                            public void onError() {

                            }
                        });
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * Creates pages on demand, one inflated layout per position; ViewPager calls destroyItem for
     * pages it drops.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        Context context;
        LayoutInflater inflater;
        ArrayList<ImageItem> images = new ArrayList<>();

        public ImagePagerAdapter(Context context, ArrayList<ImageItem> images) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.images = images;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return images != null ? images.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the inflated root views, and instantiateItem returns each as its own key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // attachToRoot is false so the page can be added explicitly below and returned as its
            // own key.
            final View itemView = inflater.inflate(R.layout.subsignleimage, container, false);
            ZoomableImageView imageView = (ZoomableImageView) itemView.findViewById(R.id.photo_view);
            String url = images.get(position).getUrl();
            Picasso.with(context)
                    .load(url)
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            Log.e("Success", "Successs");

                        }

                        @Override
                        public void onError() {
                            Log.e("fail", "fail");

                        }
                    });

            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the root of the subsignleimage layout to be a RelativeLayout.
            container.removeView((RelativeLayout) object);
        }

    }

    /**
     * Writes the view's current bitmap to a new timestamped PNG in the app's external Pictures
     * folder and returns a file Uri for it. Returns null when the view holds no BitmapDrawable,
     * compress reports failure, or an IOException is thrown. PNG is lossless, so the quality value
     * 90 has no effect.
     */
    public Uri createShareUri(ImageView imageView) {
        Uri bmpUri = null;
        if (imageView.getDrawable() instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();


            try {
                File file = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
                FileOutputStream out = new FileOutputStream(file);

                boolean written = bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.close();
                if (written) {
                    bmpUri = Uri.fromFile(file);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bmpUri;
    }
    /**
     * A new interstitial on each call, shown once it has loaded, with the shared countdown
     * restarted on close or on load failure.
     */
    public void showInterstitialAd() {

        // Create the InterstitialAd and set the adUnitId.
        interstitialAd = new InterstitialAd(getApplicationContext());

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

                mainActivity.resetTimer();

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                mainActivity.resetTimer();

            }

            private void showIfLoaded() {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }

            }
        });
    }

}
