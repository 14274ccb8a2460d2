/*
 * Shows a grid of tattoo images whose URLs sit under the "Flowers" key of a server JSON document,
 * with a banner ad and paced interstitials. onCreate sets up the ads and views and starts
 * LoadItemsTask. The task shows a modal progress dialog, then on a background thread fetches the
 * document and appends one ImageItem per URL to the shared items list. Back on the UI thread it
 * binds that list to ImageAdapter, whose cells load through Picasso with rounded corners. A tile
 * tap saves the full list to shared preferences and opens Onepagpendant with the tapped index,
 * after possibly requesting an interstitial.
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

public class Allimagespendant extends AppCompatActivity {
    /**
     * Recreated on every showInterstitialAd call; the listener reads this field, not a captured
     * value.
     */
    InterstitialAd interstitialAd;
    TextView headerText;
    RelativeLayout backButton;
    /**
     * Shared by the banner load in onCreate and by each later interstitial request, which
     * overwrites it.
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

        headerText.setText("Flower Tattoo Design");
        // execute() calls onPreExecute before returning, so progressDialog is already set when
        // onCreate finishes; the task is stored so onDestroy can cancel it.
        loadTask = new LoadItemsTask().execute(new String[0]);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // isAdDue only controls whether an ad is requested; the screen change below never
                // waits for it.
                if (mainActivity.isAdDue())
                    showInterstitialAd();

                // The full list goes into preferences as Gson JSON under "patel"; commit()
                // completes the write before startActivity.
                SharedPreferences.Editor editor = getSharedPreferences("naimee", Context.MODE_PRIVATE).edit();
                editor.putString("patel", new Gson().toJson(items));
                editor.commit();
                Intent intent = new Intent(Allimagespendant.this, Onepagpendant.class);
                // Passed as a String, e.g. the fifth tile sends "4", and it indexes the list just
                // stored.
                intent.putExtra("pos", String.valueOf(position));
                Allimagespendant.this.startActivity(intent);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Back is paced the same way as a tap before the normal back action.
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
        // The dialog is closed so its window does not outlive the activity.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Grid adapter that holds the caller's list object directly, so its size and items come
     * straight from the activity's items.
     */
    public static class ImageAdapter extends ArrayAdapter {
        private Context context;
        private LayoutInflater inflater;
        private int itemLayoutId;
        private int layoutResId;
        private ArrayList items = new ArrayList();

        /**
         * Forwards to getItemAt's ImageItem cast; a position outside the list throws from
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
         * The id equals the position, so it is stable only while the order of the list is
         * unchanged.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // New cells are inflated from sub_gridview and tagged with a ViewHolder; recycled
            // cells read the holder back instead of searching the view tree.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(this.context).inflate(R.layout.sub_gridview, null);
                viewHolder.singlePic = (ImageView) view.findViewById(R.id.singlepic);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Nothing is loaded for a null entry.
            if (this.items.get(position) != null) {
                ImageItem imageItem = (ImageItem) this.items.get(position);
                String url = imageItem.getUrl();
                // RoundedTransform(12, 0): 12-pixel corner radius, no inset.
                Picasso.with(getContext()).load(url).transform(new RoundedTransform(12, 0)).into(viewHolder.singlePic);
            }
            return view;
        }

        public static class ViewHolder {
            ImageView singlePic;
        }

        /**
         * Picasso transformation that clips a bitmap to a rounded rectangle set margin pixels in
         * from each edge.
         */
        public class RoundedTransform implements Transformation {
            private final int margin;
            private final int radius;

            public RoundedTransform(int radius, int margin) {
                this.radius = radius;
                this.margin = margin;
            }

            /**
             * Fills a rounded rect on a new ARGB_8888 bitmap of equal size, using the source as a
             * clamped shader, so the corners outside the arc stay transparent. For example, a
             * 200x200 source with margin 0 uses rect (0,0,200,200), and margin 8 would use
             * (8,8,192,192).
             */
            public Bitmap transform(Bitmap bitmap) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                new Canvas(output).drawRoundRect(new RectF(this.margin, this.margin, bitmap.getWidth() - this.margin,
                        bitmap.getHeight() - this.margin), this.radius, this.radius, paint);
                // The result is a distinct bitmap, so the input is recycled, which Picasso expects
                // from a transformation that returns a new bitmap.
                if (bitmap != output) {
                    bitmap.recycle();
                }
                return output;
            }

            /**
             * Picasso keys its cache of transformed images on this string, here
             * "rounded(radius=12, margin=0)", so it must include both settings.
             */
            public String key() {
                return "rounded(radius=" + this.radius + ", margin=" + this.margin + ")";
            }
        }
    }

    /**
     * Creates and loads a new interstitial on each call and shows it once it has loaded;
     * mainActivity's timer is reset when the ad closes or fails to load.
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

            // show() is called only after isLoaded() confirms the ad has finished loading.
            private void showIfLoaded() {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
    }

    /**
     * Raw AsyncTask; the Object-based callbacks cast their values and forward them to loadItems
     * and showItems.
     */
    private class LoadItemsTask extends AsyncTask {
        private LoadItemsTask() {
        }

        /**
         * Background work: fetches the document, adds an ImageItem for each element of
         * AllDetails.Flowers to the activity's items, and returns that list. A null response or a
         * JSON error produces a toast, and whatever was added so far is still returned.
         */
        protected List<ImageItem> loadItems(String... params) {
            String json = new UrlFetcher().fetch(getResources().getString(R.string.url) + "tatto.php");
            if (json != null) {
                try {
                    // A missing "AllDetails" object or a missing "Flowers" array raises
                    // JSONException, which the catch below handles.
                    JSONArray jsonArray = new JSONObject(json).getJSONObject("AllDetails").getJSONArray("Flowers");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A JSON string element is used as it is, and any other element becomes
                        // its JSON text.
                        String entry = jsonArray.get(i).toString();
                        ImageItem imageItem = new ImageItem();
                        imageItem.setUrl(entry);
                        items.add(imageItem);
                    }
                } catch (final JSONException e) {
                    // Toasts must be shown from the UI thread
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(Allimagespendant.this, "Json parsing error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(Allimagespendant.this, "Couldn't get json from server. Check LogCat for possible errors!", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return items;
        }

        /**
         * UI-thread step; list and items are one object, so the adapter shows what loadItems
         * collected.
         */
        protected void showItems(List<ImageItem> list) {
            super.onPostExecute(list);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            adapter = new ImageAdapter(Allimagespendant.this, R.layout.sub_gridview, items);
            gridView.setAdapter(adapter);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Because it is not cancelable, the dialog stays until showItems or onDestroy
            // dismisses it.
            progressDialog = new ProgressDialog(Allimagespendant.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected Object doInBackground(Object[] params) {
            // The varargs array from execute(new String[0]) is a real String[], so this cast
            // cannot fail.
            return loadItems((String[]) params);
        }

        /**
         * A task cancelled in onDestroy gets onCancelled instead of this method, so the dialog and
         * grid are left alone.
         */
        protected void onPostExecute(Object obj) {
            showItems((List) obj);
        }
    }

    /**
     * Filled by the background task, then read on the UI thread by the adapter and the tap
     * handler.
     */
    ArrayList<ImageItem> items = new ArrayList();
    private AdView adView;
    private ImageAdapter adapter;
    private GridView gridView;

    private ProgressDialog progressDialog;
    /**
     * Held so that onDestroy can cancel the download.
     */
    private AsyncTask loadTask;
    /**
     * Asked isAdDue before each tap and back action, and told to resetTimer after each
     * interstitial closes or fails.
     */
    MainActivity mainActivity = new MainActivity();
}
