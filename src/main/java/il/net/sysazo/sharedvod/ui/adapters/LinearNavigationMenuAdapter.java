/*
 * Lists linear navigation screens as a menu that draws the selected entry white and the rest grey.
 * The list and the click listener both come from the LinearNavigationManager. A tap marks one
 * screen selected, puts a shortened name into MainActivity's category title, tells the manager,
 * redraws, and then dismisses the menu. restSelected moves the selection back to the first entry.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.managers.LinearNavigationManager;
import il.net.sysazo.sharedvod.ui.LinearNavigationScreen;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderLinearNavigationMenu;

import java.util.ArrayList;

public class LinearNavigationMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

	private Activity activity;

	private ArrayList<LinearNavigationScreen> linearNavigationScreens;
	private LinearNavigationMenuAdapterListener callback;
	private RecyclerView recyclerView;
	private LinearNavigationMenuAdapterListenerDismiss dismissCallback;

	/**
	 * Swaps in a new list and redraws, with the same effect as setList.
	 */
	public void refreshData(ArrayList<LinearNavigationScreen> linearNavigationScreenss)
	{
		linearNavigationScreens = linearNavigationScreenss;
		this.notifyDataSetChanged();
	}

	public LinearNavigationMenuAdapter(Activity activity, RecyclerView recyclerView, LinearNavigationManager linearNavigationManager, Utils.LinearScreensTopMenu dismissCallback)
	{
		this.linearNavigationScreens = linearNavigationManager.getLinearNavigationScreens();
		this.activity = activity;
		this.recyclerView = recyclerView;
		// The manager itself receives screen taps, so it must implement
		// LinearNavigationMenuAdapterListener.
		this.callback = linearNavigationManager;
		this.dismissCallback = dismissCallback;

	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
		View listItem = layoutInflater.inflate(R.layout.item_view_holder_linear_navigation_menu, parent, false);

		// The holder gets the list size as it stands when the holder is created.
		ItemViewHolderLinearNavigationMenu viewHolder = new ItemViewHolderLinearNavigationMenu(activity, listItem, recyclerView, linearNavigationScreens.size(), new ItemViewHolderLinearNavigationMenu.MyViewHolderClicks()
		{

			@Override
			public void onShortClick(View caller)
			{

				int itemPosition = recyclerView.getChildLayoutPosition(caller);

				// Marks the tapped screen first, then clears only the screens whose id differs
				// from it.
				linearNavigationScreens.get(itemPosition).setSelected(true);

				for (LinearNavigationScreen linearNavigationScreen : linearNavigationScreens)
				{
					if (linearNavigationScreen.getId() != linearNavigationScreens.get(itemPosition).getId())
					{
						linearNavigationScreen.setSelected(false);
					}
				}

				if (activity instanceof MainActivity)
				{
					String categoryName = linearNavigationScreens.get(itemPosition).getName();
					// Names longer than 20 characters keep their first 18 plus "...": a
					// 25-character name becomes 21 characters. Shorter names pass unchanged.
					MainActivity.setCategoryName(true, categoryName.length() > 20 ? categoryName.substring(0, 20 - 2) + "..." : categoryName);
				}

				// The manager hears of the tap after the selection flags are updated and before
				// the redraw and the dismissal.
				callback.onLinearNavigationScreenClicked(linearNavigationScreens.get(itemPosition));

				notifyDataSetChanged();

				dismissCallback.dismissOnItemClick();
			}

			@Override
			public void onLongClick(View caller)
			{
			}
		});
		return viewHolder;
	}


	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
	{
		ItemViewHolderLinearNavigationMenu itemViewHolder = (ItemViewHolderLinearNavigationMenu) holder;
		itemViewHolder.item_title_text_view.setText(linearNavigationScreens.get(position).getName());

		if (linearNavigationScreens.get(position).isSelected())
		{
			itemViewHolder.item_title_text_view.setTextColor(ContextCompat.getColor(activity, R.color.white));
		}
		else
		{
			itemViewHolder.item_title_text_view.setTextColor(ContextCompat.getColor(activity, R.color.grey));
		}
	}

	/**
	 * Selects index 0 and clears every other entry, then redraws; on an empty list nothing is
	 * selected.
	 */
	public void restSelected()
	{
		for (int i = 0; i < linearNavigationScreens.size(); i++)
		{
			if (i == 0)
			{
				linearNavigationScreens.get(i).setSelected(true);
			}
			else
			{
				linearNavigationScreens.get(i).setSelected(false);
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public int getItemCount()
	{
		return linearNavigationScreens.size();
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView)
	{
		super.onAttachedToRecyclerView(recyclerView);
	}

	public ArrayList<LinearNavigationScreen> getList()
	{
		return linearNavigationScreens;
	}

	public void setList(ArrayList<LinearNavigationScreen> list)
	{
		this.linearNavigationScreens = list;
		notifyDataSetChanged();
	}

	public interface LinearNavigationMenuAdapterListener
	{
		void onLinearNavigationScreenClicked(LinearNavigationScreen linearNavigationScreen);
	}

	public interface LinearNavigationMenuAdapterListenerDismiss
	{
		void dismissOnItemClick();
	}

}
