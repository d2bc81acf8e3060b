/*
 * Shows a row of movie cards for one node's editorials, each with a poster, title, favourite
 * toggle, availability marker and bookmark progress bar. The constructor makes sure the list is
 * non-null and copies it. When exactly 16 editorials arrive, it swaps the last one for a "more"
 * card tagged with the node id. Each bind reads favourites from ApplicationContent and purchases
 * from UserLoginData, so notifyDataSetChanged refreshes every card from that shared state. Card
 * taps go back to the activity, which must implement HorizontalScrollMoviesAdapterListener.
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

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ApplicationContent;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.GlideApp;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.managers.PhotoManager;
import il.net.sysazo.sharedvod.ui.UIConstants;
import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemViewHolderMovie;

import java.util.ArrayList;
import java.util.List;

public class HorizontalScrollMoviesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

	private Activity activity;
	private static int column_number;
	private static int row_number;
	private static int card_item_width;
	private static int card_item_height;


	/**
	 * Items on screen; after construction this is the adapter's own copy, possibly ending in the
	 * more card.
	 */
	private List<Editorial> editorials;
	/**
	 * Becomes the id of the more card.
	 */
	private String nodeId;
	private HorizontalScrollMoviesAdapterListener callback;
	private RecyclerView recyclerView;


	public HorizontalScrollMoviesAdapter(Activity activity, List<Editorial> editorials, String nodeId, RecyclerView recyclerView)
	{
		this.editorials = editorials;
		this.nodeId = nodeId;
		this.activity = activity;
		this.recyclerView = recyclerView;
		// The cast throws ClassCastException at construction if the activity does not implement
		// the listener.
		callback = (HorizontalScrollMoviesAdapterListener) activity;

		// Runs before the copy, because new ArrayList<>(null) would throw.
		fixList();
		// The "more" card goes into a copy, so the node's own list keeps all its editorials.
		this.editorials = new ArrayList<>(this.editorials);
		addFakeMoreEditorialIfNeeded(this.editorials);
	}

	/**
	 * Only a list of exactly 16 gets the more card: 16 items become 15 editorials plus the card,
	 * while 15 or 17 items stay as they are. The index-15 check keeps a list that already ends in
	 * a card from losing another editorial.
	 */
	private void addFakeMoreEditorialIfNeeded(List<Editorial> editorials)
	{
		if (editorials != null)
		{
			if (editorials.size() != 16)
			{
				return;
			}
		}
		else
		{
			return;
		}

		if (editorials.get(15).isFakeMoreEditorial())
		{
			return;
		}

		editorials.remove(15);
		Editorial fakeEditorial = new Editorial();
		fakeEditorial.setId(nodeId);
		fakeEditorial.setFakeMoreEditorial(true);
		editorials.add(fakeEditorial);
	}

	private void fixList()
	{
		if (editorials == null)
		{
			editorials = new ArrayList<>();
		}
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
		View listItem = layoutInflater.inflate(R.layout.item_view_holder_movie, parent, false);

		// The tapped editorial is looked up from the clicked view's layout position at click time;
		// long clicks do nothing.
		ItemViewHolderMovie viewHolder = new ItemViewHolderMovie(activity, listItem, new ItemViewHolderMovie.MyViewHolderClicks()
		{

			@Override
			public void onShortClick(View caller)
			{
				int itemPosition = recyclerView.getChildLayoutPosition(caller);
				callback.onMovieItemClicked(editorials.get(itemPosition));
			}

			@Override
			public void onLongClick(View caller)
			{
			}
		});
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position)
	{
		final ItemViewHolderMovie itemViewHolder = (ItemViewHolderMovie) holder;

		// The more card only gets the movie placeholder; the title, favourite, availability,
		// poster and bookmark setup below is skipped for it.
		if (!editorials.get(position).isFakeMoreEditorial())
		{
			itemViewHolder.item_title_text_view.setText(editorials.get(position).getTitle());

			// The listener captures the bind-time position and passes the favourite state from
			// before the toggle. notifyDataSetChanged then rebinds every card, so each icon is
			// read again from the shared favourites list.
			itemViewHolder.item_toggle_favorites_button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					AppController.getFavoritesManager().serviceActionToggleFavoriteEditorial(editorials.get(position)
							, isFavoriteContent(position)
							, itemViewHolder.item_toggle_favorites_button);

					notifyDataSetChanged();
				}
			});

			// The indicator is hidden when one of the editorial's products matches a user
			// purchase, and shown otherwise.
			if (isAllowedContentForUser(position))
			{
				itemViewHolder.item_availability_indicator_image_view.setVisibility(View.GONE);
				itemViewHolder.setIsRecyclable(false);
			}
			else
			{
				itemViewHolder.item_availability_indicator_image_view.setVisibility(View.VISIBLE);
				itemViewHolder.setIsRecyclable(true);
			}

			if (isFavoriteContent(position))
			{
				setFavoriteIcon(true, itemViewHolder);

				if (itemViewHolder.isRecyclable())
				{
					itemViewHolder.setIsRecyclable(false);
				}
			}
			else
			{
				setFavoriteIcon(false, itemViewHolder);

				if (itemViewHolder.isRecyclable())
				{
					itemViewHolder.setIsRecyclable(false);
				}
			}

			String posterUrl = PhotoManager.concatenateMovieImagePath(editorials.get(position));

			if (activity != null)
			{
				// Requests the poster 20 pixels narrower than the poster view's layout width, at
				// its layout height: a 300 by 450 layout asks for 280 by 450. Nothing goes into
				// Glide's disk cache, and no load starts when activity is null.
				GlideApp.with(activity)
						.load(posterUrl)
						.transition(DrawableTransitionOptions.withCrossFade())
						.apply(new RequestOptions()
								.placeholder(PhotoManager.getPlaceHolderByFlavore(UIConstants.PLACEHOLDERS_MOVIE, activity))
								.override(itemViewHolder.item_poster_image_view.getLayoutParams().width - 20, itemViewHolder.item_poster_image_view.getLayoutParams().height)
								.diskCacheStrategy(DiskCacheStrategy.NONE)
						)
						.into(itemViewHolder.item_poster_image_view);
			}

			handleBookmarks(position, itemViewHolder);
		}
		else
		{
			itemViewHolder.item_poster_image_view.setImageResource(PhotoManager.getPlaceHolderByFlavore(UIConstants.PLACEHOLDERS_MOVIE, activity));
		}

	}

	/**
	 * The bar's maximum and its progress both pass through convertTimeFromSecToMin, so they share
	 * one unit. A missing duration gives a maximum of 0. A duration that is not a decimal integer
	 * string makes Integer.valueOf throw NumberFormatException.
	 */
	private void handleBookmarks(int position, ItemViewHolderMovie itemViewHolder)
	{
		int bookmarkDuration = ContentHelperUtils.getBookmarkDuration(editorials.get(position).getId());

		int bookmarksEditorialDuration = (editorials.get(position).getDuration() != null) ?
				ContentHelperUtils.convertTimeFromSecToMin(Integer.valueOf(editorials.get(position).getDuration())) : 0;

		itemViewHolder.bookmarksProgressBar.setMax(bookmarksEditorialDuration);
		itemViewHolder.bookmarksProgressBar.setProgress(ContentHelperUtils.convertTimeFromSecToMin(bookmarkDuration));
	}

	private void setFavoriteIcon(boolean isFavorite, ItemViewHolderMovie holder)
	{
		if (isFavorite)
		{
			holder.item_toggle_favorites_button.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(true));
		}
		else
		{
			holder.item_toggle_favorites_button.setBackgroundResource(PhotoManager.getFavoritesIconByFlavore(false));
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

	@Override
	public int getItemCount()
	{
		return editorials.size();
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView)
	{
		super.onAttachedToRecyclerView(recyclerView);
	}

	/**
	 * Returns the list being shown, including any more card, not the list passed to the
	 * constructor.
	 */
	public List<Editorial> getList()
	{
		return editorials;
	}

	/**
	 * Shows the given list as it is, without the copy or the more card step the constructor
	 * applies.
	 */
	public void setList(ArrayList<Editorial> list)
	{
		this.editorials = list;
		notifyDataSetChanged();
	}

	public interface HorizontalScrollMoviesAdapterListener
	{
		void onMovieItemClicked(Editorial editorial);
	}

	/**
	 * Compares every product id in the editorial's chosen technical data with every purchased
	 * item's origin key and returns true on the first match. With no user, products or result it
	 * returns false. getChosenTechnical() and its product ids must be non-null.
	 */
	private boolean isAllowedContentForUser(int position)
	{
		if (UserLoginData.getUser() != null
				&& UserLoginData.getUser().getProducts() != null
				&& UserLoginData.getUser().getProducts().getResult() != null)
		{
			for (int j = 0; j < editorials.get(position).getChosenTechnical().getProducts().size(); j++)
			{
				for (int i = 0; i < UserLoginData.getUser().getProducts().getResult().size(); i++)
				{
					if (editorials.get(position).getChosenTechnical().getProducts().get(j).getId().equals(UserLoginData.getUser().getProducts().getResult().get(i).getPurchasedItemOriginKey()))
					{
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Scans the shared favourites list for an entry whose metadata id equals this editorial's id.
	 * Returns false when logged out, when that list is null, or when nothing matches.
	 */
	public boolean isFavoriteContent(int position)
	{
		if (AppController.getIsLoggedIn() && ApplicationContent.getInstance().getFavouritesLists() != null)
		{
			for (int i = 0; i < ApplicationContent.getInstance().getFavouritesLists().size(); i++)
			{
				if (editorials.get(position).getId().equals(ApplicationContent.getInstance().getFavouritesLists().get(i).getMetadata().getId()))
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


}
