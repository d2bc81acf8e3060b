/*
 * Lists EPG days as selectable tabs, each title split onto two lines with an indicator on the
 * selected day. A tap marks that day as selected, clears every other day and reports the chosen
 * day to the listener. The indicators are redrawn only when rows are next bound.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderEpgDay;

import java.util.ArrayList;

public class EpgDaysAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mContext;
    private ArrayList<EPGDay> daysArrayList;
    private EpgDaysAdapterListener listener;
    private RecyclerView recyclerView;

    public EpgDaysAdapter(Activity context, ArrayList<EPGDay> daysArrayList, EpgDaysAdapterListener listener, RecyclerView recyclerView) {
        this.mContext = context;
        this.daysArrayList = daysArrayList;
        this.listener = listener;
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_view_holder_epg_day, parent, false);


        return new ItemViewHolderEpgDay(mContext, v, new ItemViewHolderEpgDay.MyViewHolderClicks() {
            @Override
            public void onShortClick(View caller) {

                // The tapped row's layout position indexes daysArrayList directly.
                int pos = recyclerView.getChildLayoutPosition(caller);
                daysArrayList.get(pos).setSelected(true);
                // Afterwards exactly one day, the tapped one, is flagged as selected.
                for (int i = 0; i < daysArrayList.size(); i++) {
                    if (i != pos) {
                        daysArrayList.get(i).setSelected(false);
                    }
                }
                // The listener is called after the flags are updated, so it sees the new
                // selection.
                listener.onDayItemClick(daysArrayList.get(pos));


            }

            @Override
            public void onLongClick(View caller) {

            }
        });


    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        ItemViewHolderEpgDay dayItemViewHolder = (ItemViewHolderEpgDay) holder;

        String title = fixTitle(daysArrayList.get(position));

        dayItemViewHolder.item_title_text_view.setText(title);

        if (daysArrayList.get(position).isSelected()) {
            dayItemViewHolder.item_selected_indicator.setVisibility(View.VISIBLE);
        } else {
            dayItemViewHolder.item_selected_indicator.setVisibility(View.GONE);
        }
    }

    /**
     * Splits on single spaces: three words drop the first and put the other two on separate lines,
     * two words go on two lines, and anything else is shown unchanged; for example "A B C" becomes
     * "B\nC".
     */
    private String fixTitle(EPGDay epgDay) {
        String[] words = epgDay.getTitle().split(" ");

        if (words.length == 3) {
            if (words[1] != null && words[2] != null)
                return words[1] + "\n" + words[2];
            else
                return epgDay.getTitle();
        } else if (words.length == 2) {
            if (words[0] != null && words[1] != null)
                return words[0] + "\n" + words[1];
            else
                return epgDay.getTitle();
        }else {
            return epgDay.getTitle();
        }

    }

    @Override
    public int getItemCount() {
        return daysArrayList.size();
    }


    /**
     * Receives the newly selected day after every day's selection flag has been updated.
     */
    public interface EpgDaysAdapterListener {
        void onDayItemClick(EPGDay selectedEpgDay);
    }
}
