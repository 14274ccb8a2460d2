/*
 * Shows a grid of tattoo images whose URLs are listed under the "Cartoon" key of a server JSON
 * document, together with a banner ad and occasional interstitial ads. onCreate starts
 * LoadItemsTask. The task shows a blocking progress dialog, then fetches and parses the JSON off
 * the UI thread into the shared items list, and finally hands that same list to ImageAdapter.
 * ImageAdapter loads each URL with Picasso and rounds its corners. Tapping a tile saves the whole
 * list as JSON in shared preferences and opens Onepageneaklace with the tile's index. Taps and the
 * back button may first request an interstitial when mainActivity reports one is due.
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

public class Allimagesjellery extends AppCompatActivity {
    /**
     * Replaced by a fresh instance on every showInterstitialAd call, and the listener's
     * showIfLoaded reads this field rather than a captured local.
     */
    InterstitialAd interstitialAd;
    TextView headerText;
    RelativeLayout backButton;


    /**
     * Used first for the banner in onCreate, then overwritten by each interstitial request.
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

        headerText.setText("Cartoon Tattoo Design");
        // execute() runs onPreExecute synchronously on this thread, so progressDialog exists
        // before onCreate returns; the task handle is kept so onDestroy can cancel it.
        loadTask = new LoadItemsTask().execute(new String[0]);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The ad check only decides whether an interstitial is requested; navigation below
                // goes ahead either way without waiting for the ad.
                if (mainActivity.isAdDue())
                    showInterstitialAd();
                // The entire list is serialized with Gson under key "patel", not just the tapped
                // item; commit() writes synchronously, so the data is stored before startActivity
                // runs.
                SharedPreferences.Editor editor = getSharedPreferences("naimee", Context.MODE_PRIVATE).edit();
                editor.putString("patel", new Gson().toJson(items));
                editor.commit();
                Intent intent = new Intent(Allimagesjellery.this, Onepageneaklace.class);
                // The index travels as a String, e.g. the third tile sends "2", and it points into
                // the same list saved above.
                intent.putExtra("pos", String.valueOf(position));
                Allimagesjellery.this.startActivity(intent);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Same ad pacing as a tile tap, followed by ordinary back navigation.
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
        // Dismissing here keeps the dialog window from outliving the activity.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Adapter over the activity's items list; the constructor keeps the caller's list reference,
     * so getCount and getView read whatever that list holds.
     */
    public static class ImageAdapter extends ArrayAdapter {
        private Context context;
        private LayoutInflater inflater;
        private int itemLayoutId;
        private int layoutResId;
        private ArrayList items = new ArrayList();

        /**
         * Routes through getItemAt, which casts the entry to ImageItem; an index outside 0..size-1
         * throws from ArrayList.get.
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
         * The position doubles as the id, so an id names a tile only while the list order stays
         * the same.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A new cell is inflated once and its ImageViews cached in a ViewHolder tag; a
            // recycled cell reuses that tag and skips findViewById.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(this.context).inflate(R.layout.sub_gridview, null);
                viewHolder.singlePic = (ImageView) view.findViewById(R.id.singlepic);
                viewHolder.bigImageView = (ImageView) view.findViewById(R.id.bigimageview);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Null entries are skipped and the cell keeps its current content.
            if (this.items.get(position) != null) {
                ImageItem imageItem = (ImageItem) this.items.get(position);
                String url = imageItem.getUrl();
                // A radius of 12 with a margin of 0 rounds the corners by 12 pixels and lets the
                // image fill the whole bitmap.
                Picasso.with(getContext()).load(url).transform(new RoundedTransform(12, 0)).into(viewHolder.singlePic);
            }
            return view;
        }

        public static class ViewHolder {
            ImageView bigImageView;
            ImageView singlePic;
        }

        /**
         * Picasso transformation that clips a bitmap to a rounded rectangle inset by margin pixels
         * on every side.
         */
        public class RoundedTransform implements Transformation {
            private final int margin;
            private final int radius;

            public RoundedTransform(int radius, int margin) {
                this.radius = radius;
                this.margin = margin;
            }

            /**
             * Paints the source through a clamped BitmapShader into a new ARGB_8888 bitmap of the
             * same size, and only pixels inside the rounded rect are drawn, so the corners stay
             * transparent. E.g. a 300x200 input with margin 0 gives rect (0,0,300,200), while
             * margin 10 would give (10,10,290,190).
             */
            public Bitmap transform(Bitmap bitmap) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                new Canvas(output).drawRoundRect(new RectF(this.margin, this.margin, bitmap.getWidth() - this.margin,
                        bitmap.getHeight() - this.margin), this.radius, this.radius, paint);
                // createBitmap returned a new bitmap, and Picasso expects a transformation that
                // returns a new bitmap to recycle its input.
                if (bitmap != output) {
                    bitmap.recycle();
                }
                return output;
            }

            /**
             * Picasso caches transformed results under this key, so it must change with radius or
             * margin; here it reads "rounded(radius=12, margin=0)".
             */
            public String key() {
                return "rounded(radius=" + this.radius + ", margin=" + this.margin + ")";
            }
        }
    }

    /**
     * Builds and loads a new interstitial on each call and shows it once loading finishes; closing
     * it or a failed load both call mainActivity.resetTimer().
     */
    public void showInterstitialAd() {
        this.interstitialAd = new InterstitialAd(getApplicationContext());
        this.interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        this.adRequest = new AdRequest.Builder().build();
        this.interstitialAd.loadAd(this.adRequest);
        this.interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                showIfLoaded();
            }

            public void onAdClosed() {
                mainActivity.resetTimer();
            }

            public void onAdFailedToLoad(int errorCode) {
                mainActivity.resetTimer();
            }

            // Calls show() only when isLoaded() confirms the ad has finished loading.
            private void showIfLoaded() {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
    }

    /**
     * Raw AsyncTask: doInBackground and onPostExecute take Object, cast the value, and delegate to
     * the typed loadItems and showItems.
     */
    private class LoadItemsTask extends AsyncTask {
        private LoadItemsTask() {
        }

        /**
         * Runs on the background thread and appends one ImageItem per array element to the
         * activity's items list, then returns that same list. After a null fetch or a JSON error
         * it shows a toast and returns whatever the list holds, which may be empty or partly
         * filled.
         */
        protected List<ImageItem> loadItems(String... params) {
            String json = new UrlFetcher().fetch(getResources().getString(R.string.url) + "tatto.php");
            if (json != null) {
                try {
                    // Expects {"AllDetails":{"Cartoon":[...]}}; a missing key or a value that is
                    // not an array throws JSONException into the catch below.
                    JSONArray jsonArray = new JSONObject(json).getJSONObject("AllDetails").getJSONArray("Cartoon");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element's toString becomes the URL: a JSON string passes through
                        // unchanged, and any other value becomes its JSON text.
                        String entry = jsonArray.get(i).toString();
                        ImageItem imageItem = new ImageItem();
                        imageItem.setUrl(entry);
                        items.add(imageItem);
                    }
                } catch (final JSONException e) {
                    // Toasts must be shown from the UI thread
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(Allimagesjellery.this, "Json parsing error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(Allimagesjellery.this, "Couldn't get json from server. Check LogCat for possible errors!", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return items;
        }

        /**
         * Runs on the UI thread; list and items are the same object here, so the adapter binds the
         * list filled in the background.
         */
        protected void showItems(List<ImageItem> list) {
            super.onPostExecute(list);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            adapter = new ImageAdapter(Allimagesjellery.this, R.layout.sub_gridview, items);
            gridView.setAdapter(adapter);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so back cannot close it; it stays up until showItems or onDestroy
            // dismisses it.
            progressDialog = new ProgressDialog(Allimagesjellery.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected Object doInBackground(Object[] params) {
            // execute(new String[0]) passed a String[] as the varargs array, so params really is a
            // String[] and this cast succeeds.
            return loadItems((String[]) params);
        }

        /**
         * After cancel(true) in onDestroy, AsyncTask calls onCancelled instead of this method, so
         * showItems never runs.
         */
        protected void onPostExecute(Object obj) {
            showItems((List) obj);
        }
    }

    /**
     * Filled on the background thread by loadItems, then read on the UI thread by the adapter and
     * by the tap handler's Gson call.
     */
    ArrayList<ImageItem> items = new ArrayList();
    private AdView adView;
    private ImageAdapter adapter;
    private GridView gridView;

    private ProgressDialog progressDialog;
    /**
     * Kept so that onDestroy can cancel the running download.
     */
    private AsyncTask loadTask;
    /**
     * isAdDue is checked before each tap and back action, and resetTimer is called after each
     * interstitial closes or fails to load.
     */
    MainActivity mainActivity = new MainActivity();
}
