/*
 * Runs one ad SDK session for a single piece of content and connects it to the app's video player
 * through an AdsManagerListener. The constructor registers for SDK events and starts
 * initialization with placement and content metadata. From then on, SDK events are turned into
 * listener calls: pause or resume content, or start an ad break with an HLS ad URL and end it
 * later. The player reports its content position through updateVideoTime. During an ad break, a
 * background thread polls the listener every 500 ms for the ad's position and duration and passes
 * them to the SDK in seconds. destroyAMSdk stops polling and drops the SDK reference, so later
 * guarded calls do nothing.
 */
package il.net.sysazo.sharedvod.networking.managers;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;

import il.velriza.tricom.login.UserLoginData;
import il.velriza.tricom.networking.Pojo.Editorial;
import il.velriza.tricom.networking.Pojo.UniverseData;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.Utils;
import il.net.sysazo.sharedvod.ui.UIConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import net.ixvino.artisdk.api.AMAdStreamType;
import net.ixvino.artisdk.api.AMContentState;
import net.ixvino.artisdk.api.AMEventListener;
import net.ixvino.artisdk.api.AMEventType;
import net.ixvino.artisdk.api.AMInitJsonBuilder;
import net.ixvino.artisdk.api.AMInitParams;
import net.ixvino.artisdk.api.AMSDK;
import net.ixvino.artisdk.api.AMSDKAPI;

import static net.ixvino.artisdk.api.AMEventType.*;

public class AdsManager implements AMEventListener {
	private static final String SITE_KEY = "HOT";
	private static final boolean IS_EXTERNAL_AD_PLAYER = true;
	private static final boolean ENABLE_PREROLL = true;
	private Thread mUpdateAMSDKThread = null;
	/**
	 * Set by stopUpdateAMSDKThread; it is read nowhere in this class.
	 */
	private boolean mIsToUpdateContentUIThread = false;
	private boolean mIsToUpdateAMSDKThread = false;
	private boolean isInitialized = false;

	private boolean isMeVisible = true;
	private boolean isContentMustBeStarted = true;
	private Handler mHandler = new Handler();
	private final Object mLockIsContentMustBeStarted = new Object();
	/**
	 * Volatile because the UI thread clears it and the polling thread reads it on each loop pass.
	 */
	private volatile boolean isMyVideoPlayerPlaysAd = false;
	/**
	 * Set from outside through setContentPlaying. It gates position reporting, ad-click handling
	 * and ad-missed handling.
	 */
	private boolean isContentPlaying = true;
	private float adCurrentTime = 0;

	private Editorial editorial;
	private AMSDKAPI amsdkapi;
	private Activity activity;
	private boolean mAdSessionAlive;
	private boolean mIsLive;
	private boolean mIsAdBreakOn;
	/**
	 * Last reported content position in milliseconds, keyed by content URL.
	 */
	private HashMap<String, Integer> mContentPositionMap;
	private String mCurrentContentURL;
	private RelativeLayout adsContainer;
	private AdsManagerListener adsManagerListener;


	/**
	 * Initialization starts inside the constructor, before setAdsManagerListener can run. If the
	 * SDK is unavailable, onInitComplete(false) runs at once and its resume request finds no
	 * listener.
	 */
	public AdsManager(Activity activity, Editorial editorial, String contentUrl) {
		this.activity = activity;
		this.editorial = editorial;
		this.mCurrentContentURL = contentUrl;
		initContentPositionMap();
		initSDK();
	}

	public void setAdsManagerListener(AdsManagerListener adsManagerListener) {
		this.adsManagerListener = adsManagerListener;
	}

	private void initSDK() {

		// A null result means the SDK is unavailable; that path is treated as a failed init.
		amsdkapi = AMSDK.getVideoAdvAPI();
		if (amsdkapi != null) {
			amsdkapi.registerEvent(EVT_INIT_COMPLETE, this);
			amsdkapi.registerEvent(EVT_PAUSE_REQUEST, this);
			amsdkapi.registerEvent(EVT_RESUME_REQUEST, this);
			amsdkapi.registerEvent(EVT_LINEAR_AD_START, this);
			amsdkapi.registerEvent(EVT_LINEAR_AD_PAUSE, this);
			amsdkapi.registerEvent(EVT_LINEAR_AD_RESUME, this);
			amsdkapi.registerEvent(EVT_LINEAR_AD_STOP, this);
			amsdkapi.registerEvent(EVT_AD_SHOW, this);
			amsdkapi.registerEvent(EVT_AD_HIDE, this);
			amsdkapi.registerEvent(EVT_LINEAR_AD_STOP, this);
			amsdkapi.registerEvent(EVT_AD_MISSED, this);
			amsdkapi.registerEvent(EVT_SESSION_END, this);
			amsdkapi.registerEvent(EVT_AD_CLICK, this);

			// The ad views are placed in the activity's ad_video_frame layout, so the constructor
			// needs an activity whose content view has that id.
			adsContainer = (RelativeLayout) activity.findViewById(R.id.ad_video_frame);
			amsdkapi.initialize(new AMInitParams(adsContainer, getInitJsonBuilderParams()));

		} else {
			onInitComplete(false);
		}
	}

	/**
	 * Both background loops are stopped first. Nulling the field then turns every null-checked SDK
	 * call into a no-op.
	 */
	public void destroyAMSdk() {
		stopUpdateAMSDKThread();
		stopUpdateAdVideoTimeThread();
		if (amsdkapi != null) {
			amsdkapi.destroy();
		}
		amsdkapi = null;
	}

	private void initContentPositionMap() {
		mContentPositionMap = new HashMap<>();
	}

	/**
	 * Builds the placement category. For example, flavor "next" with rating "14" and a "PRE"
	 * product gives "hotnext.age14.PRE". Another flavor with rating "12" gives
	 * "hotplay.ageageunknown", because getAge returns "ageunknown" after the ".age" prefix.
	 */
	public String getCategory() {

		StringBuilder category = new StringBuilder();
		if(AppController.getFlavoreName().equals("next")) {
			category.append("hotnext");
		} else {
			category.append("hotplay");
		}
		category.append(".age").append(getAge());
		if (shouldPreventMidrollAds())
			category.append(".PRE");

		return category.toString();
	}

	/**
	 * True as soon as any product of the chosen technical has id "PRE". An empty product list
	 * gives false.
	 */
	private boolean shouldPreventMidrollAds() {
		for (Editorial.Product product : editorial.getChosenTechnical().getProducts()) {
			if (product.getId().equals("PRE"))
				return true;
		}
		return false;
	}

	/**
	 * The content URL is URL-encoded before it is passed on. UTF-8 is a charset every Java
	 * platform must support, so the catch is not expected to run.
	 */
	private AMInitJsonBuilder getInitJsonBuilderParams() {

		AMInitJsonBuilder amInitJsonBuilder = new AMInitJsonBuilder(activity.getApplicationContext());

		try {
			amInitJsonBuilder.putPlacementSiteKey(SITE_KEY)
					.putPlacementCategory(getCategory())
					.putPlacementIsLive(false)
					.putContentId(editorial.getId())
					.putContentDuration(editorial.getDuration())
					.putContentType(getContentType())
					.putContentProgramName(editorial.getParentName())
					.putContentSeason(getSeason())
					.putContentEpisode(getEpisodeScoring())
					.putContentVideoUrl(URLEncoder.encode(mCurrentContentURL, "UTF-8"))
					.putSubscriberId(getCurrentAccount())
					.putTechnicalIsExternalAdPlayer(IS_EXTERNAL_AD_PLAYER);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return amInitJsonBuilder;
	}

	/**
	 * Falls back to the title. A scoring that parses to a positive number becomes the translated
	 * "Chapter" plus its integer part, so "3.0" gives "Chapter 3". An unparsable value stays at
	 * 0.0 and keeps the title.
	 */
	private String getEpisodeScoring() {
		String episodeScoring = editorial.getTitle();
		if (!editorial.getScoring().isEmpty()) {
			Double score = 0.0;
			try {
				score = Double.valueOf(editorial.getScoring());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (score > 0.0) {
				episodeScoring = ContentHelperUtils.getTranslationByKey("Chapter") + " " + score.intValue();
			}
		}
		return episodeScoring;
	}

	/**
	 * Uses the current account when it is non-null and non-empty. Otherwise it takes the first
	 * entry of the accounts array, which must then be non-empty.
	 */
	private String getCurrentAccount() {
		String currentAccount;
		if (UserLoginData.getUser().getCurrentAccount() != null && !UserLoginData.getUser().getCurrentAccount().equals("")) {
			currentAccount = UserLoginData.getUser().getCurrentAccount();
		} else {
			currentAccount = UserLoginData.getUser().getAccountsArray().get(0);
		}
		return currentAccount;
	}

	private String getSeason() {
		if (editorial.getSeasonName() != null) {
			return Utils.removeSpecialCharacters(editorial.getSeasonName());
		}
		// A null season name is handled like an empty one.
		return Utils.removeSpecialCharacters("");
	}

	/**
	 * In the favorites universe, the editorial's own universe is used instead of the stacked one.
	 * The editor note is matched case-insensitively, and the first match wins: a note of "Kids
	 * Movie" gives "movies" because "movie" is checked before "young".
	 */
	private String getContentType() {
		UniverseData.Universe currentUniverse;
		boolean isFavoritesUniverse = AppController.getUniversalsStackManager().getUNIVERSE_ID().equals(String.valueOf(UIConstants.FAVORITES_UNIVERSE_ID));
		if (isFavoritesUniverse) {
			currentUniverse = ContentHelperUtils.getRequestedUniverse(editorial.getUniverseId());
		} else {
			currentUniverse = ContentHelperUtils.getRequestedUniverse(AppController.getUniversalsStackManager().getUNIVERSE_ID());
		}
		if (currentUniverse.getEditorNote().toLowerCase().contains("series")) {
			return "series";
		} else if (currentUniverse.getEditorNote().toLowerCase().contains("movie")) {
			return "movies";
		} else if (currentUniverse.getEditorNote().toLowerCase().contains("young")) {
			return "young";
		} else {
			return "";
		}
	}

	/**
	 * Only the rating codes "8", "14" and "18" pass through unchanged.
	 */
	private String getAge() {
		String ageRating = editorial.getRating().getCode();
		if (ageRating.equals("8") || ageRating.equals("14") || ageRating.equals("18")) {
			return ageRating;
		} else {
			return "ageunknown";
		}
	}

	/**
	 * The data must be a Boolean, because it is cast directly. Content is resumed whether or not
	 * init succeeded. On failure the SDK is destroyed so no ad calls follow. The lock keeps these
	 * steps together with the initialized flag.
	 */
	private void onInitComplete(Object isSuccessfullyInitialized) {
		synchronized (mLockIsContentMustBeStarted) {
			mAdSessionAlive = (boolean) isSuccessfullyInitialized;
			startMediaPlayerContent();
			if (mAdSessionAlive) {
				if (amsdkapi != null) {
					amsdkapi.updateVideoState(AMContentState.VIDEO_STATE_PLAY);
				}
			} else {
				destroyAMSdk();
			}
			setIsInitialized(true);
		}
	}

	private void startMediaPlayerContent() {
		setIsContentMustBeStarted(false);
		resumeContent();
	}

	private void setIsContentMustBeStarted(boolean isMustBeStarted) {
		isContentMustBeStarted = isMustBeStarted;
	}

	private void setIsInitialized(boolean isInitialized) {
		this.isInitialized = isInitialized;
	}

	/**
	 * Converts milliseconds to seconds for the SDK, so 90500 becomes 90.5. The position is
	 * recorded only while content is marked as playing, so positions reported during an ad break
	 * are ignored.
	 */
	public void updateVideoTime(int videoTimeMilli) {
		try {
			if (isContentPlaying) {
				if (amsdkapi != null)
					amsdkapi.updateVideoTime((float) videoTimeMilli / 1000);
				mContentPositionMap.put(mCurrentContentURL, videoTimeMilli);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the loop flag and interrupts a running thread so that a sleeping loop wakes up and
	 * exits.
	 */
	private void stopUpdateAMSDKThread() {
		mIsToUpdateAMSDKThread = false;
		if (mUpdateAMSDKThread != null && mUpdateAMSDKThread.isAlive()) {
			mUpdateAMSDKThread.interrupt();
		}
		mUpdateAMSDKThread = null;
	}

	private void pauseContentPlayback() {
		if (adsManagerListener != null) {
			adsManagerListener.pauseVideo();
		}

	}

	private void pauseContent() {
		pauseContentPlayback();
	}

	private void resumeContentPlayback() {
		if (adsManagerListener != null) {
			adsManagerListener.resumeVideo();
		}
	}

	private void resumeContent() {
		resumeContentPlayback();
	}

	/**
	 * Dispatches SDK callbacks. A pause request pauses the player before it reports the paused
	 * state. A resume request reports the resumed state and then ends the ad break. An ad show
	 * starts the break and asks for the overlay. A click pauses content if it is playing,
	 * otherwise it pauses the ad.
	 */
	@Override
	public void onAMSDKEvent(AMEventType eventType, Object data) {
		Log.d("IxviNo", eventType.toString());
		switch (eventType) {
			case EVT_INIT_COMPLETE:
				onInitComplete(data);
				break;

			case EVT_PAUSE_REQUEST:
				pauseContent();
				setVideoState(AMContentState.VIDEO_STATE_PAUSE);
				break;

			case EVT_RESUME_REQUEST:
				setVideoState(AMContentState.VIDEO_STATE_RESUME);
				endAdBreak();
				break;

			case EVT_LINEAR_AD_START:
				Log.d("Arti", eventType.toString());
				break;

			case EVT_LINEAR_AD_PAUSE:
				Log.d("Arti", eventType.toString());
				break;

			case EVT_LINEAR_AD_RESUME:
				Log.d("Arti", eventType.toString());
				resumeContent();
				break;

			case EVT_AD_SHOW:
				startAdBreak();
				amsdkapi.showAdOverlay();
				break;

			case EVT_AD_HIDE:
				Log.d("Arti", eventType.toString());
				break;

			case EVT_AD_CLICK:
				onPausePressed();
				break;

			case EVT_AD_MISSED:
				if (!isContentPlaying()) {
					resumeContent();
				}
				break;

			case EVT_SESSION_END:
				// Only marks the session as over; the SDK stays referenced until destroyAMSdk
				// runs.
				mAdSessionAlive = false;
				break;

			default:
				break;
		}
	}

	private void onPausePressed() {
		if (isContentPlaying) {
			if (adsManagerListener != null) {
				adsManagerListener.pauseVideo();
			}

		} else {
			if (amsdkapi != null)
				amsdkapi.pauseAd();

		}
	}

	public void setVideoState(AMContentState videoState) {
		if (amsdkapi != null)
			amsdkapi.updateVideoState(videoState);
	}

	//**** Ads - Video - Player - Event - Listener - Starts ****/


	private void endAdBreak() {
		// Stopping the poller before the listener switches back to content keeps ad times from
		// being sent after the break. It needs a listener to be set.
		stopUpdateAdVideoTimeThread();
		adsManagerListener.endAdBreak();
	}

	private void startAdBreak() {
		// Polling starts before the listener loads the HLS ad URL. Until the player reports
		// positive values, nothing is sent.
		startUpdateAdVideoTimeThread();
		String url = amsdkapi.getVideoAdUrl(AMAdStreamType.HLS);
		adsManagerListener.startAdBreak(url);

	}

	/**
	 * Sets the flag before the thread starts, so the loop's first check passes. The loop ends
	 * within about one 500 ms sleep after the flag is cleared.
	 */
	private void startUpdateAdVideoTimeThread() {
		isMyVideoPlayerPlaysAd = true;
		new Thread(new Runnable() {
			@Override
			public void run() {

				while (isMyVideoPlayerPlaysAd) {
					float adVideoCurTimeMilli = getAdCurrentPosition();
					float adVideoDurTimeMilli = getAdCurrentDuration();
					if (adVideoCurTimeMilli > 0 && adVideoDurTimeMilli > 0) {
						adCurrentTime = adVideoCurTimeMilli;
						// A local copy keeps a concurrent destroyAMSdk from nulling the reference
						// between the check and the call.
						AMSDKAPI sdk = amsdkapi;
						if (sdk != null)
							sdk.updateVideoAdTime(adCurrentTime / 1000, adVideoDurTimeMilli / 1000);
					}
					try {
						Thread.sleep(UPDATE_AD_VIDEO_TIME_DELAY);
					} catch (InterruptedException e) {
					}
				}
			}
		}).start();
	}

	public void sendAdsErrorToSdk(String adId) {
		if (amsdkapi != null)
			amsdkapi.errorAdPlay(adId);

	}


	private void stopUpdateAdVideoTimeThread() {
		isMyVideoPlayerPlaysAd = false;
	}

	private final static int UPDATE_TIME_DELAY = 750;
	private final static int UPDATE_AD_VIDEO_TIME_DELAY = 500;

	/**
	 * While the flag is set, the position comes from the app's player through the listener, in
	 * milliseconds. Otherwise the SDK's own value is rounded.
	 */
	private float getAdCurrentPosition() {
		float adCurTime = 0;
		AMSDKAPI sdk = amsdkapi;
		if (isMyVideoPlayerPlaysAd) {
			adCurTime = adsManagerListener.getAdCurrentPosition();
		} else if (sdk != null) {
			adCurTime = Math.round(sdk.getAdCurrentTime());
		}
		return adCurTime;
	}


	private float getAdCurrentDuration() {
		float adDurTime = 0;
		AMSDKAPI sdk = amsdkapi;
		if (isMyVideoPlayerPlaysAd) {
			adDurTime = adsManagerListener.getAdCurrentDuration();
		} else if (sdk != null) {
			adDurTime = sdk.getAdDuration();
		}

		return adDurTime;
	}


	public Editorial getEditorial() {
		return editorial;
	}

	public boolean isContentPlaying() {
		return isContentPlaying;
	}

	public void setContentPlaying(boolean contentPlaying) {
		isContentPlaying = contentPlaying;
	}


	/**
	 * Implemented by the player screen. Ad position and duration are expected in milliseconds,
	 * because the poller divides them by 1000 before it reports them.
	 */
	public interface AdsManagerListener {
		void startAdBreak(String adTagUrl);
		void endAdBreak();
		void pauseVideo();
		void resumeVideo();
		float getAdCurrentPosition();
		float getAdCurrentDuration();
	}
}
