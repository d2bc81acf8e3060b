/*
 * Fills the side navigation drawer from a list of side menu objects and keeps a local copy of each
 * menu icon for offline use. When online, an icon is shown from its remote URL. If the local image
 * store has no entry for the icon's file path, a SaveImageTask downloads the bytes off the main
 * thread and inserts them under that path. In offline mode the icon is read back from the store by
 * the same path, or the view is cleared. Row taps are resolved to a menu object by layout position
 * and reported to the hosting activity.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.GlideApp;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.managers.SharedVodLayoutManager;
import il.net.sysazo.sharedvod.managers.db_offline_data_manager.DBOfflineDataManager;
import il.net.sysazo.sharedvod.managers.db_offline_data_manager.OfflineImage;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderNavigationDrawer;
import il.net.beldelix.SideMenuObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The store is queried during binding. Each SaveImageTask holds its own instance for the
     * insert, and both sides address images by the same file-path key.
     */
    DBOfflineDataManager dbOfflineDataManager = new DBOfflineDataManager();

    public interface NevigationDrawerMenuAdapterListener {
        void onNevigationDrawerItemClicked(SideMenuObject clickedSideMenuObject);
    }


    private List<SideMenuObject> menuObjects;
    private RecyclerView recyclerView;
    private NevigationDrawerMenuAdapterListener callback;
    /**
     * The activity this adapter was created with.
     */
    private Activity activity;


    public NavigationDrawerMenuAdapter(Activity activity, List<SideMenuObject> menuObjects, RecyclerView recyclerView) {
        this.menuObjects = menuObjects;
        this.activity = activity;
        this.recyclerView = recyclerView;
        // The cast ties the adapter to activities that implement
        // NevigationDrawerMenuAdapterListener. Any other activity throws ClassCastException here,
        // at construction.
        this.callback = (NevigationDrawerMenuAdapterListener) activity;

    }

    /**
     * Overriding the default's RecyclerView.Adapter's onCreateViewHolder method
     * Returns a new ItemViewHolderNavigationDrawer object that holds the View of each item
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        // The row layout is resolved at run time from the layout manager's navigation drawer item
        // id, not from a fixed resource.
        View view = LayoutInflater.from(parent.getContext()).inflate(SharedVodLayoutManager.getLayoutForClass(SharedVodLayoutManager.CLASS_LAYOUT_ID_NAVIGATION_DRAWER_ITEM_LAYOUT), parent, false);

        viewHolder = new ItemViewHolderNavigationDrawer(activity, view, new ItemViewHolderNavigationDrawer.MyViewHolderClicks() {
            @Override
            public void onShortClick(View caller) {
                // The tapped view's layout position indexes directly into menuObjects, so the
                // drawer order must match the list order.
                int clickedItemPositionIndex = recyclerView.getChildLayoutPosition(caller);
                callback.onNevigationDrawerItemClicked(menuObjects.get(clickedItemPositionIndex));
            }

            @Override
            public void onLongClick(View v) {

            }
        });

        return viewHolder;
    }


    /**
     * @param holder   The ViewHolder instance corresponding to the required position
     * @param position Which we have to bind the data/visualization in the ViewHolder object
     *                 This method internally uses the dataset (arraylist) that is available in the object
     *                 to modify the ViewHolder views
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Make a reference to this item's holder object for later use
        final ItemViewHolderNavigationDrawer menuItemViewHolder = (ItemViewHolderNavigationDrawer) holder;

        menuItemViewHolder.item_title_text_view.setText(menuObjects.get(position).getTitle());

        // With a null activity no image request is made, and a reused row keeps whatever icon it
        // showed before.
        if (activity != null) {
            // The download menu item uses a bundled icon
            if (menuObjects.get(position).getId().equals("800")) {
                GlideApp.with(activity)
                        .load(R.drawable.download_icon)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.NONE))
                        .into(menuItemViewHolder.item_poster_image_view);
            } else {

                // Online, the icon is always displayed from the network first. Saving a local copy
                // is a separate step that does not delay the display.
                if (!AppController.isOfflineMode()) {
                    String sideMenuItemImage = PhotoManager.concatenateSideMenuImagePath(menuObjects.get(position));
                    GlideApp.with(activity)
                            .load(sideMenuItemImage)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .apply(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.NONE))
                            .into(menuItemViewHolder.item_poster_image_view);

                    // The key is the side menu photos directory plus the item id and ".jpg", so id
                    // 12 maps to ".../12.jpg". saveImage builds the same string, so these lookups
                    // match its inserts.
                    String filePath = Utils.getSideMenuPhotosDir() + File.separator + menuObjects.get(position).getId() + ".jpg";
                    if (!dbOfflineDataManager.imageExist(filePath)) {
                        // Until onPostExecute inserts the bytes, rebinding the same item still
                        // finds no entry and starts another independent download.
                        new SaveImageTask(activity).execute(sideMenuItemImage, menuObjects.get(position).getId());
                    }
                } else {
                    // When no copy is stored, the icon view is cleared.
                    String filePath = Utils.getSideMenuPhotosDir() + File.separator + menuObjects.get(position).getId() + ".jpg";
                    if (dbOfflineDataManager.imageExist(filePath)) {
                        GlideApp.with(activity)
                                .load(dbOfflineDataManager.getOfflineImageBitmap(filePath))
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .apply(new RequestOptions()
                                        .diskCacheStrategy(DiskCacheStrategy.NONE))
                                .into(menuItemViewHolder.item_poster_image_view);
                    } else {
                        // Clearing cancels any pending load and empties the view, so a reused row
                        // does not show another item's icon.
                        GlideApp.with(activity).clear(menuItemViewHolder.item_poster_image_view);
                    }
                }

            }
        }

    }

    /**
     * Static, so it holds no reference to the adapter. It downloads in doInBackground and writes
     * to the store in onPostExecute, on the main thread. It expects exactly two string params, the
     * image URL and the menu item id.
     */
    public static class SaveImageTask extends AsyncTask<String, Void, OfflineImage> {
        DBOfflineDataManager dbOfflineDataManager = new DBOfflineDataManager();
        Context context;
        public SaveImageTask(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected OfflineImage doInBackground(String... params) {
            // Fewer than two params throws ArrayIndexOutOfBoundsException.
            return saveImage(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(OfflineImage result) {
            // A failed download yields null, so nothing is stored, and the next online bind of
            // that item starts a new download.
            if(result != null && result.getImagePath() != null && result.getImageByteArray() != null ){
                dbOfflineDataManager.insertImage(result.getImagePath(), result.getImageByteArray());
            }

        }

        /**
         * Reads the whole response into memory and pairs the bytes with the store path. It returns
         * null if any step throws.
         */
        private OfflineImage saveImage(String myUrl, String menuItemId) {
            OfflineImage offlineImage = null;
            InputStream is = null;
            ByteArrayOutputStream os = null;
            HttpURLConnection conn = null;

            try {
                URL imageUrl = new URL(myUrl);
                conn = (HttpURLConnection) imageUrl.openConnection();
                is = conn.getInputStream();

                os = new ByteArrayOutputStream();

                // The body is copied in 2048-byte chunks until read returns -1. A 5000-byte image
                // arrives as 2048, 2048 and 904 bytes, given full reads.
                byte[] buffer = new byte[2048];
                int length;
                // This must stay identical to the path built in onBindViewHolder, or imageExist
                // will never find the stored copy.
                String imagePath = Utils.getSideMenuPhotosDir() + File.separator + menuItemId + ".jpg";

                while ((length = is.read(buffer, 0, buffer.length)) != -1) {
                    os.write(buffer, 0, length);
                }
                os.flush();
                byte[] bytes = os.toByteArray();
                os.close();

                offlineImage = new OfflineImage(imagePath, bytes);
            } catch (Exception e) {
                // A malformed URL, a connection error or a read error is printed and leaves
                // offlineImage null.
                e.printStackTrace();
            } finally {
                // These steps run whether or not reading succeeded, closing the stream and
                // releasing the connection.
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }


            return offlineImage;
        }
    }


    @Override
    public int getItemCount() {
        // There is no null guard, so the list from the constructor or setList must not be null.
        return menuObjects.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public List<SideMenuObject> getList() {
        return menuObjects;
    }
    /**
     * Updates the adapter's list with given list
     *
     * @param menuObjects New list of side menu items
     */
    public void setList(ArrayList menuObjects) {
        this.menuObjects = menuObjects;
        // Rebinding all rows also re-checks each icon's stored copy and may start new save tasks
        // for items not yet stored.
        notifyDataSetChanged();
    }

}
