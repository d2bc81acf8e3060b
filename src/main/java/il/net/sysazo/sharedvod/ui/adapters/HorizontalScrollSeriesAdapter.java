/*
 * Shows a row of series cards built from nodes, each with a poster, title and favourite toggle.
 * When the list holds exactly 16 nodes, a final "more" card takes the last slot. The more card is
 * written into the passed list itself, in both the constructor and setList, and carries the parent
 * node's id and children. Each bind reads favourites from ApplicationContent, so
 * notifyDataSetChanged refreshes every icon. Taps on any card, the more card included, reach the
 * activity, which must implement HorizontalScrollSeriesAdapterListener.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import il.velriza.tricom.networking.Pojo.Node;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.GlideApp;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderSeries;

import java.util.ArrayList;
import java.util.List;

public class HorizontalScrollSeriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

	private Activity activity;
	private static int column_number = 2;
	private static int row_number;
	/**
	 * Static, so every instance shares it, and each constructor overwrites it.
	 */
	private static int card_item_width = 400;
	private static int card_item_height = 400;


	private List<Node> nodeArrayList;
	private HorizontalScrollSeriesAdapterListener callback;
	private RecyclerView recyclerView;
	/**
	 * Source of the id and children copied into the more card; must be non-null whenever a 16-item
	 * list is passed.
	 */
	private final Node parentNode;

	public HorizontalScrollSeriesAdapter(Activity activity, ArrayList<Node> list, RecyclerView recyclerView, Node parentNode)
	{
		// Changes the caller's list before the null check; a null list is skipped here and then
		// replaced by an empty one in fixList.
		addFakeMoreNodeIfNeeded(list, parentNode);

		this.nodeArrayList = list;
		this.activity = activity;
		this.recyclerView = recyclerView;
		this.parentNode = parentNode;
		callback = (HorizontalScrollSeriesAdapterListener) activity;

		// Splits the RecyclerView's current width across column_number columns: a width of 1000
		// gives 500.
		card_item_width = this.recyclerView.getWidth() / column_number;

		fixList();
	}

	/**
	 * Turns 16 nodes into 15 plus a more card with context id "2" and the parent's id and
	 * children. Other sizes, and a list that already ends in a more card, are left alone.
	 */
	private void addFakeMoreNodeIfNeeded(List<Node> list, Node parentNode)
	{
		if (list != null)
		{
			if (list.size() != 16)
			{
				return;
			}
		}
		else
		{
			return;
		}

		if (list.get(15).isFakeMoreNode())
		{
			return;
		}

		list.remove(list.size() - 1);
		Node fakeNode = new Node();
		fakeNode.setFakeMoreNode(true);
		fakeNode.setContextId("2");
		fakeNode.setId(parentNode.getId());
		fakeNode.setChildren(parentNode.getChildren());
		list.add(fakeNode);
	}

	private void fixList()
	{
		if (nodeArrayList == null)
		{
			nodeArrayList = new ArrayList<>();
		}
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
		View listItem = layoutInflater.inflate(R.layout.item_view_holder_series, parent, false);

		// Looks up the node from the clicked view's layout position at click time, so a tap on the
		// more card is sent to the activity too.
		ItemViewHolderSeries viewHolder = new ItemViewHolderSeries(activity, listItem, new ItemViewHolderSeries.MyViewHolderClicks()
		{

			@Override
			public void onShortClick(View caller)
			{
				int itemPosition = recyclerView.getChildLayoutPosition(caller);
				callback.onSeriesItemClicked(nodeArrayList.get(itemPosition));
			}

			@Override
			public void onLongClick(View caller)
			{
			}
		});

		return viewHolder;
	}


	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position)
	{
		Node node = nodeArrayList.get(position);
		final ItemViewHolderSeries itemViewHolder = (ItemViewHolderSeries) holder;

		// The favourite button and the more text get their visibility set in both branches, so a
		// reused holder never keeps the other card type's state.
		if (!node.isFakeMoreNode())
		{
			itemViewHolder.item_title_text_view.setText(nodeArrayList.get(position).getTitle());
			// Captures the bind-time position and passes the favourite state from before the
			// toggle; notifyDataSetChanged then redraws every icon from the shared favourites
			// list.
			itemViewHolder.item_toggle_favorites_button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					AppController.getFavoritesManager().serviceActionToggleFavoriteNode(nodeArrayList.get(position)
							, isFavoriteContent(position), itemViewHolder.item_toggle_favorites_button);

					notifyDataSetChanged();
				}
			});

			itemViewHolder.item_toggle_favorites_button.setVisibility(View.VISIBLE);

			if (isFavoriteContent(position))
			{
				setFavoriteIcon(true, itemViewHolder.item_toggle_favorites_button);

				if (itemViewHolder.isRecyclable())
				{
					itemViewHolder.setIsRecyclable(false);
				}
			}
			else
			{
				setFavoriteIcon(false, itemViewHolder.item_toggle_favorites_button);

				if (itemViewHolder.isRecyclable())
				{
					itemViewHolder.setIsRecyclable(false);
				}
			}

			String posterUrl = PhotoManager.concatenateSeriesImagePath(nodeArrayList.get(position));

			if (activity != null)
			{
				// Center-crops the poster to the view's layout size and keeps nothing in the disk
				// cache; no load starts when activity is null.
				GlideApp.with(activity)
						.load(posterUrl)
						.transition(DrawableTransitionOptions.withCrossFade())
						.apply(new RequestOptions()
								.centerCrop()
								.placeholder(PhotoManager.getPlaceHolderByFlavore(UIConstants.PLACEHOLDERS_SERIES, activity))
								.override(itemViewHolder.item_poster_image_view.getLayoutParams().width, itemViewHolder.item_poster_image_view.getLayoutParams().height)
								.diskCacheStrategy(DiskCacheStrategy.NONE)
						)
						.into(itemViewHolder.item_poster_image_view);
			}

			itemViewHolder.item_more_text_view.setVisibility(View.GONE);
		}
		else
		{
			itemViewHolder.item_poster_image_view.setImageResource(PhotoManager.getPlaceHolderByFlavore(UIConstants.PLACEHOLDERS_SERIES, activity));
			itemViewHolder.item_toggle_favorites_button.setVisibility(View.GONE);

			itemViewHolder.item_more_text_view.setVisibility(View.VISIBLE);
			// The label text comes from the translation lookup under the key "more_btn".
			itemViewHolder.item_more_text_view.setText(ContentHelperUtils.getTranslationByKey("more_btn"));
		}


	}

	private void setFavoriteIcon(boolean isFavorite, ImageButton favoritesButton)
	{
		if (isFavorite)
		{
			favoritesButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
		}
		else
		{
			favoritesButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
		}
	}

	private void toggleFavoriteIcon(boolean isFavorite, ImageButton favoritesButton)
	{
		if (!isFavorite)
		{
			favoritesButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
		}
		else
		{
			favoritesButton.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
		}
	}

	/**
	 * Scans the shared favourites list for a metadata id equal to this node's id; returns false
	 * when logged out, when the list is null, or when nothing matches.
	 */
	public boolean isFavoriteContent(int position)
	{
		if (AppController.getIsLoggedIn() && ApplicationContent.getInstance().getFavouritesLists() != null)
		{
			for (int i = 0; i < ApplicationContent.getInstance().getFavouritesLists().size(); i++)
			{
				if (nodeArrayList.get(position).getId().equals(ApplicationContent.getInstance().getFavouritesLists().get(i).getMetadata().getId()))
				{
					return true;
				}
			}

			return false;
		}
		else
		{
			return false;
		}
	}

	@Override
	public int getItemCount()
	{
		return nodeArrayList.size();
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView)
	{
		super.onAttachedToRecyclerView(recyclerView);
	}

	public List<Node> getList()
	{
		return nodeArrayList;
	}

	/**
	 * Adds the more card to the given list itself, when needed, before showing it.
	 */
	public void setList(List<Node> list)
	{
		addFakeMoreNodeIfNeeded(list, parentNode);

		this.nodeArrayList = list;
		notifyDataSetChanged();
	}

	public interface HorizontalScrollSeriesAdapterListener
	{
		void onSeriesItemClicked(Node node);
	}


}
