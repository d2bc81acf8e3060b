/*
 * Shows a list of program actions in a RecyclerView, one inflated row per action, with each row's
 * title taken from the action's name. The list is held by reference. setList replaces it and
 * rebinds every row, and getList hands the same reference back. The constructor turns a null list
 * into an empty one, so counting and binding work from the first layout pass.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.managers.LinearProgramActionsManager;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderProgramAction;

import java.util.ArrayList;

public class LinearProgramActionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<LinearProgramActionsManager.ProgramAction> programActions;
    private RecyclerView recyclerView;
    private LinearProgramActionsAdapterListener callback;
    private Activity activity;

    public interface LinearProgramActionsAdapterListener {
        void onProgramActionClicked(LinearProgramActionsManager.ProgramAction programAction);
    }

    public LinearProgramActionsAdapter(Activity activity, ArrayList<LinearProgramActionsManager.ProgramAction> programActions, RecyclerView recyclerView) {
        this.programActions = programActions;
        this.activity = activity;
        this.recyclerView = recyclerView;

        fixList();
    }

    /**
     * Called from the constructor so that getItemCount never calls size() on null. An empty list
     * simply shows no rows.
     */
    private void fixList() {
        if (programActions == null) {
            programActions = new ArrayList<>();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_holder_program_action, parent, false);

        viewHolder = new ItemViewHolderProgramAction(activity, view, new ItemViewHolderProgramAction.MyViewHolderClicks() {
            @Override
            public void onShortClick(View caller) {
                int clickedItemPositionIndex = recyclerView.getChildLayoutPosition(caller);
            }

            @Override
            public void onLongClick(View v) {

            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ((ItemViewHolderProgramAction) holder).item_title_text_view.setText(programActions.get(position).getActionName());
    }

    @Override
    public int getItemCount() {
        // The row count is the size of whatever list the adapter currently holds, either the
        // constructor's list or the one last passed to setList.
        return programActions.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public ArrayList<LinearProgramActionsManager.ProgramAction> getList() {
        return programActions;
    }
    /**
     * Updates the adapter's list with given list
     *
     * @param programActions New list of program actions
     */
    public void setList(ArrayList programActions) {
        // The list given here must not be null. This path does not run fixList, and getItemCount
        // calls size() on the list.
        this.programActions = programActions;

        // notifyDataSetChanged rebinds every visible row, because nothing here tracks which items
        // differ between the old list and the new one.
        notifyDataSetChanged();
    }
}
