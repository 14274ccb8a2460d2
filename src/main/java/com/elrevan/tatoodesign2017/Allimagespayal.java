/*
 * Shows a grid of tattoo images listed under the "Tribal" key of the same server JSON document
 * that the other gallery screens use, plus a banner ad and paced interstitials. LoadItemsTask
 * blocks the screen with a progress dialog while it downloads and parses the URLs into the shared
 * items list on a background thread. On the UI thread it then binds that list to ImageAdapter,
 * which loads every URL through Picasso with rounded corners. A tile tap stores the full list in
 * shared preferences and starts Onepagpayal with the tapped index. Taps and the back button may
 * first request an interstitial when mainActivity says one is due.
 */
package com.elrevan.tatoodesign2017;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;
import com.google.gson.Gson;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Allimagespayal extends AppCompatActivity {
    /**
     * Rebuilt on every showInterstitialAd call; the listener reads this field, not a local copy.
     */
    InterstitialAd interstitialAd;
    TextView headerText;
    RelativeLayout backButton;

    /**
     * First serves the banner in onCreate, then is reassigned for each interstitial request.
     */
    AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.allimages);


        adView = (AdView) findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        gridView = (GridView) findViewById(R.id.allimages);
        backButton = (RelativeLayout) findViewById(R.id.back);
        headerText = (TextView) findViewById(R.id.header_txt);

        headerText.setText("Tribal Tattoo Design");
        // onPreExecute runs inside execute() on this thread, so the dialog is created before
        // onCreate returns; the returned task is stored for cancellation in onDestroy.
        loadTask = new LoadItemsTask().execute(new String[0]);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only the ad request depends on isAdDue; the code below opens the next screen
                // whether or not an ad loads.
                if (mainActivity.isAdDue())
                    showInterstitialAd();

                // Gson turns the whole items list into one JSON string under key "patel"; commit()
                // finishes the write before the intent is started.
                SharedPreferences.Editor editor = getSharedPreferences("naimee", Context.MODE_PRIVATE).edit();
                editor.putString("patel", new Gson().toJson(items));
                editor.commit();
                Intent intent = new Intent(Allimagespayal.this, Onepagpayal.class);
                // Sent as text, e.g. the first tile sends "0", and it indexes the list stored just
                // above.
                intent.putExtra("pos", String.valueOf(position));
                Allimagespayal.this.startActivity(intent);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Back follows the same ad pacing as a tap, then performs normal back navigation.
                if (mainActivity.isAdDue())
                    showInterstitialAd();

                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A download still running when the screen goes must not touch its dialog or grid.
        loadTask.cancel(true);
        // Closing the dialog here keeps its window from outliving the destroyed activity.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Binds the activity's items list to the grid; the constructor keeps the same list object, so
     * getCount reflects its current size.
     */
    public static class ImageAdapter extends ArrayAdapter {
        private Context context;
        private LayoutInflater inflater;
        private int itemLayoutId;
        private int layoutResId;
        private ArrayList items = new ArrayList();

        /**
         * Delegates to getItemAt and its ImageItem cast; a position past the end throws from
         * ArrayList.get.
         */
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public ImageAdapter(Context context, int resource, ArrayList list) {
            super(context, resource, list);
            this.layoutResId = resource;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.itemLayoutId = resource;
            this.context = context;
            this.items = list;
        }

        public int getCount() {
            return this.items.size();
        }

        public ImageItem getItemAt(int position) {
            return (ImageItem) this.items.get(position);
        }

        /**
         * The id is simply the position, so it identifies a tile only while the list order holds.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A cell is inflated from sub_gridview only when none is recycled; its ImageView is
            // then cached in the tag so reused cells avoid another lookup.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(this.context).inflate(R.layout.sub_gridview, null);
                viewHolder.singlePic = (ImageView) view.findViewById(R.id.singlepic);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // A null entry gets no load request.
            if (this.items.get(position) != null) {
                ImageItem imageItem = (ImageItem) this.items.get(position);
                String url = imageItem.getUrl();
                // RoundedTransform(12, 0) gives 12-pixel corner radii and no inset.
                Picasso.with(getContext()).load(url).transform(new RoundedTransform(12, 0)).into(viewHolder.singlePic);
            }
            return view;
        }

        public static class ViewHolder {
            ImageView singlePic;
        }

        /**
         * Picasso transformation that trims a bitmap to a rounded rectangle, inset by margin from
         * each edge.
         */
        public class RoundedTransform implements Transformation {
            private final int margin;
            private final int radius;

            public RoundedTransform(int radius, int margin) {
                this.radius = radius;
                this.margin = margin;
            }

            /**
             * Uses the source as a clamped shader and paints a rounded rect onto a new same-size
             * ARGB_8888 bitmap, so anything outside the rect stays transparent. For example, an
             * 80x120 image with margin 0 gives rect (0,0,80,120), and margin 4 would give
             * (4,4,76,116).
             */
            public Bitmap transform(Bitmap bitmap) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                new Canvas(output).drawRoundRect(new RectF(this.margin, this.margin, bitmap.getWidth() - this.margin,
                        bitmap.getHeight() - this.margin), this.radius, this.radius, paint);
                // A new bitmap was created, so the source is recycled, as Picasso expects when a
                // transformation returns a different bitmap.
                if (bitmap != output) {
                    bitmap.recycle();
                }
                return output;
            }

            /**
             * Picasso's cache key for the transformed image; with these arguments it reads
             * "rounded(radius=12, margin=0)", so other settings are cached separately.
             */
            public String key() {
                return "rounded(radius=" + this.radius + ", margin=" + this.margin + ")";
            }
        }
    }

    /**
     * Every call makes and loads a new interstitial that shows itself once loaded; closing it or a
     * load failure resets mainActivity's timer.
     */
    public void showInterstitialAd() {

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

            // isLoaded() guards show(), so show() is never called on an ad that has not finished
            // loading.
            private void showIfLoaded() {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
    }

    /**
     * Raw AsyncTask whose Object-typed callbacks cast their values and forward them to loadItems
     * and showItems.
     */
    private class LoadItemsTask extends AsyncTask {
        private LoadItemsTask() {
        }

        /**
         * Runs off the UI thread, appends an ImageItem for each element of AllDetails.Tribal to
         * the activity's items, and returns that same list. After a failed fetch or a parse error
         * it toasts and returns the list as it stands, which may be empty or hold the entries
         * added before the error.
         */
        protected List<ImageItem> loadItems(String... params) {
            String json = new UrlFetcher().fetch(getResources().getString(R.string.url) + "tatto.php");
            if (json != null) {
                try {
                    // A missing "AllDetails" object or a missing "Tribal" array throws
                    // JSONException, which is handled below.
                    JSONArray jsonArray = new JSONObject(json).getJSONObject("AllDetails").getJSONArray("Tribal");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // toString keeps string elements as they are and turns any other JSON
                        // value into its text form.
                        String entry = jsonArray.get(i).toString();
                        ImageItem imageItem = new ImageItem();
                        imageItem.setUrl(entry);
                        items.add(imageItem);
                    }
                } catch (final JSONException e) {
                    // Toasts must be shown from the UI thread
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(Allimagespayal.this, "Json parsing error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(Allimagespayal.this, "Couldn't get json from server. Check LogCat for possible errors!", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return items;
        }

        /**
         * Runs on the UI thread; the list passed in is items itself, so the new adapter shows what
         * the background step collected.
         */
        protected void showItems(List<ImageItem> list) {
            super.onPostExecute(list);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Allimagespayal.this.adapter = new ImageAdapter(Allimagespayal.this, R.layout.sub_gridview, items);
            gridView.setAdapter(Allimagespayal.this.adapter);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // setCancelable(false) means back cannot close it; only showItems or onDestroy
            // dismisses it.
            progressDialog = new ProgressDialog(Allimagespayal.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected Object doInBackground(Object[] params) {
            // The varargs array built by execute(new String[0]) is a real String[], so this cast
            // succeeds.
            return loadItems((String[]) params);
        }

        /**
         * Once onDestroy has called cancel(true), AsyncTask calls onCancelled instead of this
         * method, and the grid is not touched.
         */
        protected void onPostExecute(Object obj) {
            showItems((List) obj);
        }
    }

    /**
     * Written by loadItems on the background thread, then read on the UI thread by the adapter and
     * by the Gson call in the tap handler.
     */
    ArrayList<ImageItem> items = new ArrayList();
    private AdView adView;
    private ImageAdapter adapter;
    private GridView gridView;

    private ProgressDialog progressDialog;
    /**
     * Stored so that onDestroy can cancel the download.
     */
    private AsyncTask loadTask;
    /**
     * Its isAdDue gates interstitial requests, and its resetTimer runs after each interstitial
     * closes or fails.
     */
    MainActivity mainActivity = new MainActivity();
}
