/*
 * Shows one tattoo category as a grid of rounded thumbnails fetched from a server. onCreate starts
 * LoadImagesTask, which shows a progress dialog the user cannot cancel. The task downloads and
 * parses the JSON list of image URLs into the items list off the UI thread, then dismisses the
 * dialog and binds items to the grid through ImageAdapter. Tapping a cell stores the whole list in
 * shared preferences and opens detailScreen with the tapped position. Taps also start an
 * interstitial when the ad flag read through mainScreen is set.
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

public class Allimagesring extends AppCompatActivity {
    RelativeLayout backLayout;
    TextView headerText;
    AdRequest adRequest;
    InterstitialAd interstitialAd;
    /**
     * Filled by the background task and then handed as is to the adapter and to the click handler,
     * so all three work on one list object. It stays empty when the fetch or the parse fails.
     */
    ArrayList<ImageItem> items = new ArrayList<>();
    private GridView gridView;
    private ProgressDialog progressDialog;
    private AsyncTask loadTask;
    private ImageAdapter adapter;
    /**
     * Never shown on screen; it is used only to reach isAdDue and resetTimer, which act on
     * MainActivity's static flag and timer and so follow the one shared countdown.
     */
    MainActivity mainScreen = new MainActivity();
    // The category's JSON key and detail screen; Allimagesbangles and Allimagesearring set their own.
    String jsonKey = "God";
    Class<?> detailScreen = Onepagring.class;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allimages);

        adView = (AdView) findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        gridView = (GridView) findViewById(R.id.allimages);
        backLayout = (RelativeLayout) findViewById(R.id.back);
        headerText = (TextView) findViewById(R.id.header_txt);

        headerText.setText("God Tattoo Design");
        // execute runs onPreExecute on this thread before it returns, so progressDialog is set by
        // the time onDestroy can run. A String[] passed to the varargs parameter becomes the
        // params array itself, which is why doInBackground can cast it to String[].
        loadTask = new LoadImagesTask().execute(new String[0]);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View v, final int position, long id) {

                // The ad is only requested here; the navigation below goes ahead at once without
                // waiting for it.
                if (mainScreen.isAdDue()) {
                    showInterstitialAd();
                }
                // commit writes synchronously, so the serialized list is stored before the next
                // screen starts; only the position travels in the intent.
                SharedPreferences.Editor ed = getSharedPreferences("naimee", MODE_PRIVATE).edit();
                Gson gson = new Gson();
                String json = gson.toJson(items);
                ed.putString("patel", json);
                ed.commit();
                Intent i = new Intent(Allimagesring.this, detailScreen);
                // Sent as a string, so the receiving side has to parse it back into an index.
                i.putExtra("pos", String.valueOf(position));
                startActivity(i);


            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mainScreen.isAdDue()) {
                    showInterstitialAd();
                }
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A download still running when the screen goes must not touch its dialog or grid.
        loadTask.cancel(true);
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Binds a list of ImageItem to grid cells, each cell loading its URL through Picasso with
     * rounded corners.
     */
    public static class ImageAdapter extends ArrayAdapter {
        private int layoutResource;
        private LayoutInflater inflater;
        private Context context;
        private int resourceId;
        private ArrayList items = new ArrayList();

        /**
         * Returns the typed ImageItem from this adapter's own list reference instead of using the
         * base class lookup.
         */
        public Object getItem(int position) {


            return getImage(position);

        }


        public ImageAdapter(Context context, int layoutResource, ArrayList data) {
            super(context, layoutResource, data);
            this.layoutResource = layoutResource;
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.resourceId = layoutResource;
            this.context = context;
            this.items = data;
        }

        @Override
        public int getCount() {

            // Counts the same list object the constructor received, not a copy.
            return items.size();
        }

        public ImageItem getImage(int position) {
            return (ImageItem) items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {


            ViewHolder holder = null;

            // Recycled cells carry their ViewHolder as a tag, so findViewById runs only when a
            // cell is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.sub_gridview, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.singlepic);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A null entry starts no image load for this cell.
            if (items.get(pos) != null) {
                ImageItem item = (ImageItem) items.get(pos);
                String url = item.getUrl();
                // RoundedTransform(12, 0) gives 12-pixel corners and no inset. Its key()
                // includes both values, so a change to either yields a distinct key.
                Picasso.with(getContext())
                        .load(url)
                        .transform(new RoundedTransform(12, 0))
                        .into(holder.imageView);
            }
            return convertView;
        }

        public static class ViewHolder {
            ImageView imageView;

        }

        /**
         * Picasso transformation that clips a bitmap to a rounded rectangle.
         */
        public class RoundedTransform implements Transformation {
            private final int radius;
            private final int margin;

            // radius is the corner radius, margin the inset of the rounded rectangle
            public RoundedTransform(final int radius, final int margin) {
                this.radius = radius;
                this.margin = margin;
            }

            @Override
            public Bitmap transform(final Bitmap source) {
                // The shader paints the source's pixels into whatever shape is drawn, so drawing a
                // rounded rectangle onto a blank ARGB_8888 bitmap of the same size copies the
                // image with transparent corners. For a 200x300 source with margin 0 the rectangle
                // is (0,0,200,300); with margin 5 it would be (5,5,195,295), leaving a 5-pixel
                // transparent border.
                final Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius, radius, paint);

                // createBitmap returns a new bitmap, so the source is recycled; Picasso expects a
                // transformation that returns a different bitmap to recycle its input.
                if (source != output) {
                    source.recycle();
                }

                return output;
            }

            @Override
            public String key() {
                return "rounded(radius=" + radius + ", margin=" + margin + ")";
            }

        }
    }

    /**
     * Loads a new interstitial on each call and shows it once it has loaded. Closing it and
     * failing to load both call resetTimer, which clears the due flag and starts a fresh 30-second
     * countdown before the next ad.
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

                mainScreen.resetTimer();

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                mainScreen.resetTimer();

            }

            private void showIfLoaded() {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }

            }
        });
    }

    /**
     * Fetches the category list on a background thread; onPreExecute and onPostExecute run on the
     * UI thread around it.
     */
    private class LoadImagesTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object[] params) {

            return loadImages((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showImages((List<ImageItem>) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled; showImages, or onDestroy, dismisses it.
            progressDialog = new ProgressDialog(Allimagesring.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected List<ImageItem> loadImages(String... params) {

            // The response is expected to be one JSON object whose "AllDetails" object maps
            // category names to arrays of image URLs, and jsonKey selects this screen's array. A
            // null result means the fetch failed.
            String json = new UrlFetcher().fetch(getResources().getString(R.string.url) + "tatto.php");
            if (json != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json).getJSONObject("AllDetails");
                    JSONArray jsonArray = jsonObject.getJSONArray(jsonKey);
                    // Each array element becomes one ImageItem whose URL is the element's
                    // toString. A missing "AllDetails" object or category key throws before
                    // anything is added.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String imageUrl = jsonArray.get(i).toString();
                        ImageItem image = new ImageItem();
                        image.setUrl(imageUrl);

                        items.add(image);

                    }
                } catch (final JSONException error) {
                    // toasts must be shown on the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Allimagesring.this, "Json parsing error: " + error.getMessage(), Toast.LENGTH_LONG)
                                    .show();
                        }
                    });

                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(
                                Allimagesring.this,
                                "Couldn't get json from server. Check LogCat for possible errors!",
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
            // The items list is returned even after an error, so the grid is still bound, possibly
            // empty.
            return items;

        }

        /**
         * Runs on the UI thread from onPostExecute and binds the items field, which is the same
         * list object as result.
         */
        protected void showImages(List<ImageItem> result) {

            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            adapter = new ImageAdapter(Allimagesring.this, R.layout.sub_gridview, items);
            gridView.setAdapter(adapter);

        }
    }

}
