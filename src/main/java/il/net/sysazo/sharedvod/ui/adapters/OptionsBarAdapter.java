/*
 * Builds the items of a bottom options bar from the application's universe list and shows each one
 * as an equal-width RecyclerView cell. Universe items are sorted, then a Download2Go item (every
 * flavor but "tricom") and a Favorites item are appended; with no universe list the bar stays
 * empty. Binding picks the on or off image from each item's selected flag, and on the "next"
 * flavor it also picks the background and indicator. A click, clickMainItem or setSelectedItem
 * leaves exactly one item selected and rebinds every row; the first two also report that item's id
 * to the listener. Images come from the media server when online, or from bytes in the offline
 * database, which background tasks fill.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.GlideApp;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.managers.db_offline_data_manager.DBOfflineDataManager;
import il.net.sysazo.sharedvod.managers.db_offline_data_manager.OfflineImage;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.beldelix.ApplicationUrls;
import il.net.beldelix.GeneralDeclaration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The BottomNavigationBarObject list is the single source of selection state: every bind reads it
 * and every selection change rewrites all of it.
 */
public class OptionsBarAdapter extends
        RecyclerView.Adapter<OptionsBarAdapter.HorizontalViewHolder> {

    private Context context;
    private ArrayList<BottomNavigationBarObject> navigationItemsList;
    private OptionsBarAdapterListener listener;

    /**
     * One database helper per adapter, used to check whether an image is already stored and to
     * read stored bitmaps in offline mode.
     */
    DBOfflineDataManager dbOfflineDataManager = new DBOfflineDataManager();


    static final String imagePathStart = "https://posters.example/_media/incoming_VODPosters/VODPosters/OTT/";
    static final String imagePathEnd = "-p3.jpg";


    /**
     * Takes an Activity because getScreenWidth casts the context back to one. initList runs here,
     * so creating the adapter can already start downloads of images missing from the offline
     * database.
     */
    public OptionsBarAdapter(Activity context, OptionsBarAdapterListener listener) {
        this.context = context;
        this.listener = listener;
        initList();
    }

    /**
     * Refers only to the holder created last; every onCreateViewHolder call replaces it.
     */
    HorizontalViewHolder viewHolder;

    @Override
    public HorizontalViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.options_bar_list_item, parent, false);
        viewHolder = new HorizontalViewHolder(view);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(HorizontalViewHolder holder, final int position) {
        // Appearance depends only on the selected flag, so rebinding after a selection change is
        // enough to redraw the row.
        setItemImageAndTextColor(position, holder);
        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener uses the position captured at bind time; the full refresh below
                // rebinds every row, so captured positions stay current. The clicked item is
                // selected first and every other index is then cleared, so one item stays selected
                // even on a repeat click. The listener hears the id before the rows refresh.
                navigationItemsList.get(position).setSelected(true);
                for (int i = 0; i < navigationItemsList.size(); i++) {
                    if (i != position)
                        navigationItemsList.get(i).setSelected(false);
                }
                listener.onOptionsBarItemClick(String.valueOf(navigationItemsList.get(position).getId()));
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return navigationItemsList.size();
    }

    /**
     * Inner rather than static, because it reads the adapter's list size and context while sizing
     * the cell.
     */
    class HorizontalViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemContainer;
        LinearLayout optionIndicator;
        ImageView optionImage;
        TextView optionName;


        HorizontalViewHolder(View view) {
            super(view);
            itemContainer = (LinearLayout) view.findViewById(R.id.optionBarItemContainer);
            optionIndicator = (LinearLayout) view.findViewById(R.id.optionBarItemIndicator);
            optionImage = (ImageView) view.findViewById(R.id.optionBarItemImage);
            optionName = (TextView) view.findViewById(R.id.optionBarItemName);
            optionIndicator = (LinearLayout) view.findViewById(R.id.optionBarItemIndicator);
            // Splits the screen width evenly with integer division, e.g. 1080 px over 7 items
            // gives 154 px per cell, with 2 px left over.
            itemContainer.getLayoutParams().width = Utils.SCREEN_WIDTH / navigationItemsList.size();
            if (Utils.isTablet(context)) {
                // On tablets of the "tricom" flavor the image drops the layout's size and wraps
                // its content instead.
                if (AppController.getFlavoreName().equals("tricom")) {
                    optionImage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        }
    }

    private void initList() {
        // When no universes are loaded only an empty list is created: no Download2Go or Favorites
        // item is added and no downloads start.
        ArrayList<UniverseData.Universe> universesArray = ApplicationContent.getInstance().getUniversesArray();
        navigationItemsList = new ArrayList<BottomNavigationBarObject>();
        if (universesArray != null) {
            List<String> allPhotosIds = new ArrayList<>();
            for (int i = 0; i < universesArray.size(); i++) {
                BottomNavigationBarObject bottomNavigationBarObject = new BottomNavigationBarObject();
                // Universe ids are strings parsed to int; a non-numeric id makes Integer.valueOf
                // throw and stops the adapter's construction.
                bottomNavigationBarObject.setId(Integer.valueOf(universesArray.get(i).getUniverseID()));
                bottomNavigationBarObject.setTitle(universesArray.get(i).getUniverseMarketingname());
                bottomNavigationBarObject.setImage_off_id(universesArray.get(i).getImageOff());
                bottomNavigationBarObject.setImage_on_id(universesArray.get(i).getImageOn());
                bottomNavigationBarObject.setDisplay_order(universesArray.get(i).getDisplayOrder());
                // Only the universe matching the main universe id starts selected; if none
                // matches, nothing is selected until a click or setSelectedItem.
                if (universesArray.get(i).getUniverseID().equals(ContentHelperUtils.getMainUniverseId())) {
                    bottomNavigationBarObject.setSelected(true);
                }
                // Both the off and on image ids of each universe are collected for offline
                // caching.
                allPhotosIds.add(universesArray.get(i).getImageOff());
                allPhotosIds.add(universesArray.get(i).getImageOn());
                navigationItemsList.add(bottomNavigationBarObject);
            }
            // Sorting happens before the fixed items are appended, so Download2Go and Favorites
            // always come last, in that order, whatever their ids.
            Collections.sort(navigationItemsList);
            addDownload2GoUniverse();
            addFavoritesUniverse();
            saveBottomImageToDBForOfflineMode(allPhotosIds);
        }
    }

    /**
     * Each image is keyed by the bottom-bar directory, then the id, then ".jpg". Only ids with no
     * stored row start a SaveImageTask, which downloads the media server value followed by the id.
     * The row is inserted later, in onPostExecute, so an id repeated within one call starts one
     * task per occurrence.
     */
    private void saveBottomImageToDBForOfflineMode(List<String> allPhotosIds) {
        for (int i = 0; i < allPhotosIds.size(); i++) {
            String photoName = allPhotosIds.get(i);
            String filePath = Utils.getBottomBarPhotosDir() + File.separator + photoName + ".jpg";
            if (!dbOfflineDataManager.imageExist(filePath)) {
                new SaveImageTask(context).execute(concatenateImagePathUrl(photoName), photoName);
            }
        }
    }

    private void addDownload2GoUniverse() {
        // Skipped for the "tricom" flavor. Uses bundled drawable resources instead of server image
        // ids.
        if (!AppController.getFlavoreName().equals("tricom")) {
            // add downloads under on/off
            BottomNavigationBarObject download2GoItem = new BottomNavigationBarObject();
            download2GoItem.setId(UIConstants.DOWNLOADS_2_GO_UNIVERSE_ID);
            download2GoItem.setTitle("Download2Go");
            download2GoItem.setImage_off_id_int(R.drawable.downloads_off);
            download2GoItem.setImage_on_id_int(R.drawable.downloads_on);
            download2GoItem.setSelected(false);
            navigationItemsList.add(download2GoItem);
        }
    }

    /**
     * Added for every flavor, with bundled favorite icons.
     */
    private void addFavoritesUniverse() {
        // add favorites
        BottomNavigationBarObject favoritesItem = new BottomNavigationBarObject();
        favoritesItem.setId(UIConstants.FAVORITES_UNIVERSE_ID);
        favoritesItem.setTitle("Favorites");
        favoritesItem.setImage_off_id_int(R.drawable.ic_favorite_off);
        favoritesItem.setImage_on_id_int(R.drawable.ic_favorite_on);
        favoritesItem.setSelected(false);
        navigationItemsList.add(favoritesItem);
    }

    public void setItemImageAndTextColor(int position, HorizontalViewHolder holder) {
        // For "next", each branch also sets the background color and the indicator's visibility
        // from the selected flag. Other flavors set only the image and leave the background and
        // indicator as inflated.
        if (AppController.getFlavoreName().equals("next")) {
            if (navigationItemsList.get(position).getId() == UIConstants.FAVORITES_UNIVERSE_ID) {
                if (navigationItemsList.get(position).isSelected()) {
                    setUpFavoritePhotoWithHolder(holder, true);
                } else {
                    setUpFavoritePhotoWithHolder(holder, false);
                }
                if (navigationItemsList.get(position).isSelected()) {
                    holder.itemContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.bottom_nav_color_selected));
                    holder.optionIndicator.setVisibility(View.VISIBLE);
                } else {
                    holder.itemContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.bottom_nav_color));
                    holder.optionIndicator.setVisibility(View.GONE);
                }
            } else if (navigationItemsList.get(position).getId() == UIConstants.DOWNLOADS_2_GO_UNIVERSE_ID) {
                int downloads_on_off = R.drawable.downloads_off;
                if (navigationItemsList.get(position).isSelected() && AppController.getFlavoreName().equals("play")) {
                    downloads_on_off = R.drawable.downloads_on;
                }
                GlideApp
                        .with(context)
                        .load(downloads_on_off)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                        .into(holder.optionImage);
                if (navigationItemsList.get(position).isSelected()) {
                    holder.itemContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.bottom_nav_color_selected));
                    holder.optionIndicator.setVisibility(View.VISIBLE);
                } else {
                    holder.itemContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.bottom_nav_color));
                    holder.optionIndicator.setVisibility(View.GONE);
                }
            } else {
                // Universe items show image_on when selected and image_off otherwise.
                String photoId;
                if (navigationItemsList.get(position).isSelected()) {
                    photoId = navigationItemsList.get(position).getImage_on_id();
                    holder.itemContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.bottom_nav_color_selected));
                    holder.optionIndicator.setVisibility(View.VISIBLE);
                } else {
                    photoId = navigationItemsList.get(position).getImage_off_id();
                    holder.itemContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.bottom_nav_color));
                    holder.optionIndicator.setVisibility(View.GONE);
                }
                setUpPhotoWithHolder(holder, photoId, String.valueOf(navigationItemsList.get(position).getId()));
            }
        } else {
            if (navigationItemsList.get(position).getId() == UIConstants.FAVORITES_UNIVERSE_ID) {
                if (navigationItemsList.get(position).isSelected()) {
                    setUpFavoritePhotoWithHolder(holder, true);
                } else {
                    setUpFavoritePhotoWithHolder(holder, false);
                }
            } else {
                if (navigationItemsList.get(position).getId() == UIConstants.DOWNLOADS_2_GO_UNIVERSE_ID) {
                    // Only the "play" flavor shows the on icon for a selected Download2Go item.
                    // The drawable is loaded without disk caching.
                    int downloads_on_off = R.drawable.downloads_off;
                    if (navigationItemsList.get(position).isSelected() && AppController.getFlavoreName().equals("play")) {
                        downloads_on_off = R.drawable.downloads_on;
                    }
                    GlideApp
                            .with(context)
                            .load(downloads_on_off)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                            .into(holder.optionImage);
                } else {
                    String photoId;
                    if (navigationItemsList.get(position).isSelected()) {
                        photoId = navigationItemsList.get(position).getImage_on_id();
                    } else {
                        photoId = navigationItemsList.get(position).getImage_off_id();
                    }
                    setUpPhotoWithHolder(holder, photoId, String.valueOf(navigationItemsList.get(position).getId()));
                }
            }
        }
    }

    /**
     * Online, loads from the media server; when the shouldClearCache parameter is set, both
     * Glide's disk and memory caches are skipped so the image is fetched again. Offline, reads
     * stored bytes keyed by the bottom-bar path of the derived name; when no row exists the image
     * view is left unchanged.
     */
    private void setUpPhotoWithHolder(HorizontalViewHolder holder, String photoId, String ourPhotoImageName) {
        if (!AppController.isOfflineMode()) {
            if (!GeneralDeclaration.getInstance().getData().getGdParameters().isShouldClearCache()) {
                GlideApp.with(context).load(concatenateImagePathUrl(photoId))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(new RequestOptions().fitCenter())
                        .into(holder.optionImage);
            } else {
                GlideApp.with(context).load(concatenateImagePathUrl(photoId)).transition(DrawableTransitionOptions.withCrossFade()).
                        apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).fitCenter()
                        .into(holder.optionImage);
            }

        } else {
            String photoName;
            if (!AppController.getFlavoreName().equals("tricom")) {
                photoName = photoId.replace(ApplicationUrls.getHostBaseDevUrl(), "/").replace("///", "//");
            } else {
                photoName = photoId;
            }

            String filePath = Utils.getBottomBarPhotosDir() + File.separator + photoName + ".jpg";
            if (dbOfflineDataManager.imageExist(filePath)) {
                GlideApp
                        .with(context)
                        .load(dbOfflineDataManager.getOfflineImageBitmap(filePath))
                        .transition(DrawableTransitionOptions.withCrossFade()).
                        apply(new RequestOptions().fitCenter())
                        .into(holder.optionImage);
            }
        }
    }

    /**
     * Plain concatenation with no separator added. For an id "123" the result is the media server
     * value followed directly by "123".
     */
    public String concatenateImagePathUrl(String imageId) {
        return GeneralDeclaration.getInstance().getData().getGdParameters().getMediaServer() + imageId;
    }

    /**
     * Loads the flavor's favorites drawable, bypassing caches when shouldClearCache is set. While
     * online it also stores that icon once under the fixed name "990"; the first state stored is
     * kept, since later calls find the row. Offline, that one stored image is shown for both
     * states, and nothing changes when it is missing.
     */
    private void setUpFavoritePhotoWithHolder(HorizontalViewHolder holder, boolean isSelected) {
        if (!AppController.isOfflineMode()) {
            if (!GeneralDeclaration.getInstance().getData().getGdParameters().isShouldClearCache()) {
                GlideApp.with(context).load(PhotoManager.getFavoritesButtomBarIconByFlavore(isSelected)).transition(DrawableTransitionOptions.withCrossFade()).
                        apply(new RequestOptions().fitCenter())
                        .into(holder.optionImage);
            } else {
                GlideApp.with(context).load(PhotoManager.getFavoritesButtomBarIconByFlavore(isSelected)).transition(DrawableTransitionOptions.withCrossFade()).
                        apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).fitCenter()
                        .into(holder.optionImage);
            }

            String filePath = Utils.getBottomBarPhotosDir() + File.separator + "990.jpg";
            if (!dbOfflineDataManager.imageExist(filePath)) {
                // The drawable must be a BitmapDrawable; any other drawable type makes this cast
                // throw.
                Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(context, PhotoManager.getFavoritesButtomBarIconByFlavore(isSelected))).getBitmap();
                new SaveBitmapTask(context, bitmap).execute("990");
            }

        } else {
            String filePath = Utils.getBottomBarPhotosDir() + File.separator + "990.jpg";
            if (dbOfflineDataManager.imageExist(filePath)) {
                GlideApp
                        .with(context)
                        .load(dbOfflineDataManager.getOfflineImageBitmap(filePath))
                        .transition(DrawableTransitionOptions.withCrossFade()).
                        apply(new RequestOptions().fitCenter())
                        .into(holder.optionImage);
            }
        }
    }

    /**
     * The cast holds because the constructor only accepts an Activity. Returns the current display
     * width in pixels.
     */
    public int getScreenWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    /**
     * Receives the clicked item's id as a decimal string, including the Download2Go and Favorites
     * ids.
     */
    public interface OptionsBarAdapterListener {
        void onOptionsBarItemClick(String tag);
    }

    /**
     * Static, so a pending download keeps no reference to the adapter. Expects two parameters: the
     * image URL, then the image name used for the database key.
     */
    public static class SaveImageTask extends AsyncTask<String, Void, OfflineImage> {
        DBOfflineDataManager dbOfflineDataManager = new DBOfflineDataManager();
        Context context;

        public SaveImageTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected OfflineImage doInBackground(String... params) {

            OfflineImage offlineImage = saveImage(params[0], params[1]);

            return offlineImage;
        }

        /**
         * Runs on the main thread after the download; a null result from a failed download inserts
         * nothing.
         */
        @Override
        protected void onPostExecute(OfflineImage result) {
            if (result != null) {
                dbOfflineDataManager.insertImage(result.getImagePath(), result.getImageByteArray());
            }
        }

        /**
         * Reads the whole response into memory in 2048-byte chunks until read returns -1, then
         * returns the bytes with the database key path; no file is written here. Any exception,
         * including an HTTP error status that makes getInputStream throw, yields null. The finally
         * block closes the stream and disconnects either way.
         */
        private OfflineImage saveImage(String src, String imageName) {
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            try {
                URL url = new URL(src);
                connection = (HttpURLConnection) url.openConnection();
                inputStream = connection.getInputStream();
                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                int bufferSize = 2048;
                byte[] buffer = new byte[bufferSize];
                String filePath = Utils.getBottomBarPhotosDir() + File.separator + imageName + ".jpg";
                // Read bytes to the Buffer until there is nothing more to read(-1).
                int len;
                while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                    byteBuffer.write(buffer, 0, len);
                }

                byte[] byteArray = byteBuffer.toByteArray();
                byteBuffer.flush();
                byteBuffer.close();
                return new OfflineImage(filePath, byteArray);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception ignored) {
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

    }

    /**
     * Stores an in-memory bitmap under a given name. The bitmap comes through the constructor and
     * the name as the single execute parameter.
     */
    public static class SaveBitmapTask extends AsyncTask<String, Void, OfflineImage> {
        DBOfflineDataManager dbOfflineDataManager = new DBOfflineDataManager();
        Context context;
        Bitmap bitmap;

        public SaveBitmapTask(Context context, Bitmap bitmap) {
            this.context = context;
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected OfflineImage doInBackground(String... params) {
            return saveImage(params[0], bitmap);
        }

        @Override
        protected void onPostExecute(OfflineImage result) {
            dbOfflineDataManager.insertImage(result.getImagePath(), result.getImageByteArray());
        }

        private OfflineImage saveImage(String imageName, Bitmap bitmap) {
            try {
                String filePath = Utils.getBottomBarPhotosDir() + File.separator + imageName + ".jpg";
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                stream.flush();
                stream.close();
                return new OfflineImage(filePath, byteArray);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Returns the live list, not a copy; edits made through it are not shown until some notify
     * call.
     */
    public ArrayList<BottomNavigationBarObject> getList() {
        return navigationItemsList;
    }

    /**
     * Same selection logic as a row click, callable from code; pos must be a valid index or get
     * throws.
     */
    public void clickMainItem(int pos) {
        navigationItemsList.get(pos).setSelected(true);
        for (int i = 0; i < navigationItemsList.size(); i++) {
            if (i != pos)
                navigationItemsList.get(i).setSelected(false);
        }
        listener.onOptionsBarItemClick(String.valueOf(navigationItemsList.get(pos).getId()));
        notifyDataSetChanged();
    }

    /**
     * Like clickMainItem but without calling the listener, for showing a selection made elsewhere.
     */
    public void setSelectedItem(int pos) {
        navigationItemsList.get(pos).setSelected(true);
        for (int i = 0; i < navigationItemsList.size(); i++) {
            if (i != pos)
                navigationItemsList.get(i).setSelected(false);
        }
        notifyDataSetChanged();
    }

}
