/*
 * Builds the rows of a list of TV programs, each with a settings button that opens a dropdown menu
 * with record and delete entries. The row count comes from the Programs object, which can be
 * passed in or replaced later. Every row shares one PopupWindow: a settings click dismisses any
 * open menu, then shows it again anchored under the clicked button and marks that row's image
 * button as selected. Dismissing the menu, whether by a second click, a click on another row or
 * any scroll of the list, restores the button's image and clears its selected flag.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import il.velriza.tricom.networking.Pojo.Programs;
import il.net.sysazo.sharedvod.R;

public class TvShowsRemaindersAdapter extends RecyclerView.Adapter<TvShowsRemaindersAdapter.TvShowsRemindersViewHolder> {
    /**
     * One popup is created in the constructor and reused by every row, so at most one menu is open
     * at a time; each show replaces its content view and dismiss listener.
     */
    private PopupWindow popupWindow;
    public RecyclerView recyclerView;
    private Programs allPrograms;

    private Context context;


    /**
     * Starts with no programs, so getItemCount returns 0 until setAllPrograms is called.
     */
    public TvShowsRemaindersAdapter(Context context, RecyclerView recyclerView) {
        this(context, recyclerView, null);
    }

    public TvShowsRemaindersAdapter(Context context, RecyclerView recyclerView, Programs allPrograms) {
        this.allPrograms = allPrograms;
        this.recyclerView = recyclerView;
        this.context = context;
        this.popupWindow = new PopupWindow(context);
        // Dismisses the menu on any scroll so it never stays in place while its anchor row moves
        // away; the dismiss listener then resets that row's button.
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * notifyDataSetChanged rebinds every row and recounts items through getItemCount.
     */
    public void setAllPrograms(Programs allPrograms) {
        this.allPrograms = allPrograms;
        notifyDataSetChanged();
    }

    @Override
    public TvShowsRemaindersAdapter.TvShowsRemindersViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tvshows_view_holder_layout, null, false);

        TvShowsRemindersViewHolder viewHolder = new TvShowsRemaindersAdapter.TvShowsRemindersViewHolder(view, new OnMyClick() {
            @Override
            public void tvShowClick(View v, int position) {
            }

            @Override
            public void settingsClick(View v, int position) {
                // The image button is looked up in this holder's inflated view, while the click
                // itself comes from the btn_settings Button passed as v.
                ImageButton btn = (ImageButton) view.findViewById(R.id.ib_settings);
                btn.setBackgroundResource(R.drawable.remove_more_event);
                // A selected button means this row's menu is open, so a second click only closes
                // it; the dismiss listener restores the image set just above.
                if (btn.isSelected()) {
                    popupWindow.dismiss();
                } else {
                    // Dismissing first runs the previous row's dismiss listener while it is still
                    // installed, which resets that row's button before popupWindowRecordAndDelete
                    // installs a listener for this row.
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    popupWindowRecordAndDelete(v, position, btn);
                }
            }
        });

        return viewHolder;
    }

    private void popupWindowRecordAndDelete(View v, final int position, final ImageButton btn) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View dropDownView = inflater.inflate(R.layout.tvshows_reminders_menu, null, false);

        TextView recordTv = (TextView) dropDownView.findViewById(R.id.tv_record);
        TextView deleteTv = (TextView) dropDownView.findViewById(R.id.tv_delete);

        recordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, position + " תקליט אותי!!!!", Toast.LENGTH_SHORT).show();
            }
        });

        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, position + " מחק אותי!!!!!", Toast.LENGTH_SHORT).show();
            }
        });

        // Bound to this row's button, so whichever way the popup closes, the row that opened it
        // returns to the unselected more_event image.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                btn.setBackgroundResource(R.drawable.more_event);
                btn.setSelected(false);
            }
        });

        popupWindow.setContentView(dropDownView);
        // Offsets are in pixels: 100 to the right of the anchor's left edge and 107 upward, so the
        // menu overlaps the button instead of falling below it.
        popupWindow.showAsDropDown(v, 100, -107);

        // Set after showing so the next settingsClick on this row sees the menu as open.
        btn.setSelected(true);
    }


    @Override
    public void onBindViewHolder(TvShowsRemaindersAdapter.TvShowsRemindersViewHolder tvShowsRemindersViewHolder, int position) {
    }

    @Override
    public int getItemCount() {
        // No data yet gives an empty list; otherwise there is one row per entry in the program
        // list.
        if (allPrograms == null) {
            return 0;
        }
        return allPrograms.getProgramArrayList().size();
    }

    public class TvShowsRemindersViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tvNameOfTvShow;
        public TextView tvTimeOfTvShow;

        public ImageButton ivSettingsTvShow;
        public ImageView ivTvShow;

        private RelativeLayout tvshowsContainer;
        private Button btnSettings;


        private OnMyClick onMyClick;

        public TvShowsRemindersViewHolder(View itemView, OnMyClick onMyClick) {
            super(itemView);
            tvNameOfTvShow = (TextView) itemView.findViewById(R.id.tv_name_of_show);
            tvTimeOfTvShow = (TextView) itemView.findViewById(R.id.tv_time_of_show);
            ivSettingsTvShow = (ImageButton) itemView.findViewById(R.id.ib_settings);
            ivTvShow = (ImageView) itemView.findViewById(R.id.iv_tvShows);
            btnSettings = (Button) itemView.findViewById(R.id.btn_settings);
            tvshowsContainer = (RelativeLayout) itemView.findViewById(R.id.tvshows_container);


            this.onMyClick = onMyClick;

            tvshowsContainer.setOnClickListener(this);
            btnSettings.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is being
            // removed or the layout is pending, and that value reaches the callback unchanged.
            int position = getAdapterPosition();
            int id = v.getId();
            // Only the two views registered in the constructor route here; a click on any other id
            // is ignored.
            if (id == R.id.btn_settings) {
                onMyClick.settingsClick(btnSettings, position);
            } else if (id == R.id.tvshows_container) {
                onMyClick.tvShowClick(tvshowsContainer, position);
            }
        }
    }

    interface OnMyClick {
        void tvShowClick(View v, int position);

        void settingsClick(View v, int position);
    }
}
