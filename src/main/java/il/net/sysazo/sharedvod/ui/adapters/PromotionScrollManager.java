/*
 * Auto-scrolls two promotion shelves, one for series and one for movies, moving each back and
 * forth one item every 3 seconds. A setter call stores the shelf's view holder, adapter,
 * RecyclerView and layout manager, and attaches that shelf's idle listener. If the adapter has
 * more than one item and no handler is live, it also starts a self-reposting Runnable on a new
 * Handler. Touching a shelf calls the matching clear method, which stops the loop and marks the
 * shelf as touched. When that shelf next goes idle, its listener waits one second, takes the first
 * visible item as the new position and calls the setter again to restart.
 */
package il.net.sysazo.sharedvod.ui.adapters;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import il.net.sysazo.sharedvod.ui.adapters.view_holders.ItemsViewHolderPromotions;

public class PromotionScrollManager {

	/**
	 * Created on the first getInstance call. resetManager sets it to null, so the next getInstance
	 * builds a fresh manager.
	 */
	private static PromotionScrollManager promotionScrollManager;

	/**
	 * The position each shelf's loop scrolls to next, kept between runs and overwritten by a
	 * restart after touch.
	 */
	private int direct_count_series = 0;
	private int direct_count_movies = 0;

	/**
	 * Set to true only by the clear methods, meaning the user touched that shelf. The shelf's idle
	 * listener reads it and clears it to trigger one restart.
	 */
	private boolean isSeriesRecyclerOnTouch = false;
	private boolean isMoviesRecyclerOnTouch = false;

	/**
	 * Non-null while a loop is considered running. The setter will not start a second loop until
	 * the clear method or resetManager sets it back to null.
	 */
	private Handler directHandlerSeries;
	private Handler directHandlerMovies;
    private PromotionsAdapterSeries promotionsAdapterSeries;
    private PromotionsAdapterMovies moviesPromotionsAdapterMovies;
    private RecyclerView seriesRecycler;
    private RecyclerView moviesRecycler;
    private ItemsViewHolderPromotions promotionsItemsViewHolderSeries;
    private ItemsViewHolderPromotions promotionsItemsViewHolderMovies;
    private LinearLayoutManager seriesLinearLayoutManager;
    private LinearLayoutManager moviesLinearLayoutManager;
    /**
     * Kept as single final instances so removeOnScrollListener removes the exact object before it
     * is added again, avoiding duplicates.
     */
    private final CustomScrollListenerSeries seriesScrollListener = new CustomScrollListenerSeries();
    private final CustomScrollListenerMovies moviesScrollListener = new CustomScrollListenerMovies();

    /**
     * Starts null. A null direction fails the SCROLLING_RIGHT test and counts as leftward, but a
     * loop starting at 0 sets RIGHT on its first run.
     */
    private Direction series_scroll_direction;
	private Direction movies_scroll_direction;

    private enum Direction {
		SCROLLING_RIGHT,
		SCROLLING_LEFT
	}

	public static PromotionScrollManager getInstance() {
		if (promotionScrollManager == null) {
			promotionScrollManager = new PromotionScrollManager();
		}
		return promotionScrollManager;
	}

    /**
     * Movie shelf controls
     *
     * @param promotionsItemsViewHolder promotionsItemsViewHolder
     * @param promotionsAdapterMovies   promotionsAdapterMovies
     */
    public void setMoviePromotionHorizontalScroller(final ItemsViewHolderPromotions promotionsItemsViewHolder,
                                                    final PromotionsAdapterMovies promotionsAdapterMovies,
                                                    RecyclerView moviesRecycler, LinearLayoutManager moviesLinearLayoutManager) {
        this.promotionsItemsViewHolderMovies = promotionsItemsViewHolder;
        this.moviesPromotionsAdapterMovies = promotionsAdapterMovies;
        this.moviesRecycler = moviesRecycler;
        this.moviesLinearLayoutManager = moviesLinearLayoutManager;

        // Remove then add, so repeated setter calls leave one listener on the recycler.
        moviesRecycler.removeOnScrollListener(moviesScrollListener);
        moviesRecycler.addOnScrollListener(moviesScrollListener);

        // The brace-less outer if covers the whole block below. While a loop is live, a call only
        // refreshes the stored references and listener.
        if (promotionsAdapterMovies.getItemCount() > 1)
            if (directHandlerMovies == null) {
            // A no-argument Handler uses the calling thread's Looper, so the setter must run on a
            // thread that has one.
            directHandlerMovies = new Handler();

            final Runnable DirectRunnable = new Runnable() {
                @Override
                public void run() {

                    // Once the counter is no longer below the item count, for example after the
                    // list shrank, the run does not repost and the loop stops.
                    if (direct_count_movies < promotionsAdapterMovies.getItemCount()) {

                        // With 3 items the counter goes 0→1→2→1→0→1: at 0 it turns RIGHT, at 2
                        // (the last index) it turns LEFT, and between them it keeps its direction.
                        if (direct_count_movies == promotionsAdapterMovies.getItemCount() - 1)
                            movies_scroll_direction = Direction.SCROLLING_LEFT;
                        else if (direct_count_movies == 0)
                            movies_scroll_direction = Direction.SCROLLING_RIGHT;

                        if (movies_scroll_direction == Direction.SCROLLING_RIGHT) {
                            direct_count_movies = direct_count_movies + 1;
                        } else
                            direct_count_movies = direct_count_movies - 1;

                        // Reads the field, so it scrolls whichever movie holder the latest setter
                        // call stored.
                        if (promotionsItemsViewHolderMovies != null && promotionsItemsViewHolderMovies.horizontal_recycler != null)
                            promotionsItemsViewHolderMovies.horizontal_recycler
                                    .smoothScrollToPosition(direct_count_movies);

                        // A run already executing when the clear method nulled the field does not
                        // reschedule itself.
                        if (directHandlerMovies != null)
                            directHandlerMovies.postDelayed(this, 3000);
                    }
                }
            };

            // The first move happens 3 seconds after the loop starts.
            directHandlerMovies.postDelayed(DirectRunnable, 3000);
            // Lets the adapter post on this same handler. removeCallbacksAndMessages(null) in
            // clearMoviesHandlerCallBacks then cancels the adapter's posts too.
            moviesPromotionsAdapterMovies.setScrollingHandler(directHandlerMovies);
        }
    }

    /**
     * Series shelf controls
     *
     * @param promotionsItemsViewHolder promotionsItemsViewHolder
     */
    public void setSeriesPromotionHorizontalScroller(final ItemsViewHolderPromotions promotionsItemsViewHolder,
                                                     final PromotionsAdapterSeries promotionsAdapterSeries,
                                                     RecyclerView seriesRecycler, LinearLayoutManager seriesLinearLayoutManager) {
        this.promotionsItemsViewHolderSeries = promotionsItemsViewHolder;
        this.promotionsAdapterSeries = promotionsAdapterSeries;
        this.seriesRecycler = seriesRecycler;
        this.seriesLinearLayoutManager = seriesLinearLayoutManager;

        seriesRecycler.removeOnScrollListener(seriesScrollListener);
        seriesRecycler.addOnScrollListener(seriesScrollListener);

        // Same rules as the movie shelf: two or more items and no live handler.
        if (promotionsAdapterSeries.getItemCount() > 1)
            if (directHandlerSeries == null) {
            directHandlerSeries = new Handler();

            final Runnable DirectRunnable = new Runnable() {
                    @Override
                    public void run() {

                        if (direct_count_series < promotionsAdapterSeries.getItemCount()) {

                            if (direct_count_series == promotionsAdapterSeries.getItemCount() - 1)
                                series_scroll_direction = Direction.SCROLLING_LEFT;
                            else if (direct_count_series == 0)
                                series_scroll_direction = Direction.SCROLLING_RIGHT;

                            if (series_scroll_direction == Direction.SCROLLING_RIGHT)
                                direct_count_series = direct_count_series + 1;
                            else
                                direct_count_series = direct_count_series - 1;

                            // Unlike the movie loop, this checks the captured parameter, so it
                            // keeps scrolling the holder passed when the loop started.
                            if (promotionsItemsViewHolder != null && promotionsItemsViewHolder.horizontal_recycler != null)
                                promotionsItemsViewHolder.horizontal_recycler
                                        .smoothScrollToPosition(direct_count_series);

                            if (directHandlerSeries != null)
                                directHandlerSeries.postDelayed(this, 3000);
                        }
                    }
                };

            directHandlerSeries.postDelayed(DirectRunnable, 3000);
            promotionsAdapterSeries.setScrollingHandler(directHandlerSeries);
        }
    }

    /**
     * Does nothing when no loop is live, so the touched flag is set only when a loop was actually
     * stopped.
     */
    public void clearSeriesHandlerCallBacks() {
		if (directHandlerSeries != null) {
			directHandlerSeries.removeCallbacksAndMessages(null);
			directHandlerSeries = null;
			setSeriesRecyclerOnTouch(true);
		}
	}

	public void clearMoviesHandlerCallBacks() {
		if (directHandlerMovies != null) {
			directHandlerMovies.removeCallbacksAndMessages(null);
			directHandlerMovies = null;
			setMoviesRecyclerOnTouch(true);
		}
	}

    /**
     * Pending posts are not removed here. A queued run still executes once, finds its handler
     * field null and does not repost.
     */
    public void resetManager() {
        promotionScrollManager = null;
        promotionsItemsViewHolderSeries = null;
        promotionsAdapterSeries = null;
        promotionsItemsViewHolderMovies = null;
        moviesPromotionsAdapterMovies = null;
        direct_count_series = 0;
        direct_count_movies = 0;
        directHandlerSeries = null;
        directHandlerMovies = null;
        seriesRecycler = null;
        moviesRecycler = null;
        seriesLinearLayoutManager = null;
        moviesLinearLayoutManager = null;
        // Clearing the touched flags keeps the idle listeners from restarting loops for the
        // detached shelves.
        isSeriesRecyclerOnTouch = false;
        isMoviesRecyclerOnTouch = false;
    }

    public boolean isSeriesRecyclerOnTouch() {
        return isSeriesRecyclerOnTouch;
    }

    public void setSeriesRecyclerOnTouch(boolean seriesRecyclerOnTouch) {
        isSeriesRecyclerOnTouch = seriesRecyclerOnTouch;
    }

    public boolean isMoviesRecyclerOnTouch() {
        return isMoviesRecyclerOnTouch;
    }

    public void setMoviesRecyclerOnTouch(boolean moviesRecyclerOnTouch) {
        isMoviesRecyclerOnTouch = moviesRecyclerOnTouch;
    }

    /**
     * Restarts the movie loop after a touch, once scrolling settles.
     */
    public class CustomScrollListenerMovies extends RecyclerView.OnScrollListener {
        private Handler handler;
        private Runnable runnable;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (isMoviesRecyclerOnTouch()) {
                    // Cleared before scheduling, so later idle events do not queue more restarts
                    // until the next touch.
                    setMoviesRecyclerOnTouch(false);
                    handler = new Handler();
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Example: the user swipes to item 4 and lets go. One second after
                            // idle, the counter becomes 4 and the next auto-move goes to 5 or 3,
                            // depending on the stored direction.
                            direct_count_movies = moviesLinearLayoutManager !=
                                    null ? moviesLinearLayoutManager.findFirstVisibleItemPosition() : 0;
                            // After resetManager the layout manager is null, so no loop is
                            // restarted.
                            if (moviesLinearLayoutManager != null) {
                                setMoviePromotionHorizontalScroller(
                                        promotionsItemsViewHolderMovies,
                                        moviesPromotionsAdapterMovies,
                                        moviesRecycler,
                                        moviesLinearLayoutManager);
                            }
                        }
                    };
                    handler.postDelayed(runnable, 1000);
                }
            }
        }
    }

    /**
     * Same restart flow as the movie listener, using the series fields and flag.
     */
    public class CustomScrollListenerSeries extends RecyclerView.OnScrollListener {
        private Handler handler;
        private Runnable runnable;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (isSeriesRecyclerOnTouch()) {
                    setSeriesRecyclerOnTouch(false);
                    handler = new Handler();
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            direct_count_series = seriesLinearLayoutManager !=
                                    null ? seriesLinearLayoutManager.findFirstVisibleItemPosition() : 0;
                            if (seriesLinearLayoutManager != null) {
                                setSeriesPromotionHorizontalScroller(
                                        promotionsItemsViewHolderSeries,
                                        promotionsAdapterSeries,
                                        seriesRecycler,
                                        seriesLinearLayoutManager);
                            }
                        }
                    };
                    handler.postDelayed(runnable, 1000);
                }
            }
        }
    }
}
