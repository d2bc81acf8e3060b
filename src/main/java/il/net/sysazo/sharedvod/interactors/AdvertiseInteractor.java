/*
 * Builds one advertisement from the global offers list when constructed, then runs a one-shot
 * timer that closes the advert view and sends a tap to either an external URL or a deep link. The
 * constructor fixes the Advertise once, so later changes to the global offers are not seen.
 * startTimer must run before its task can fire, and destroyTimer can cancel it early. setLink
 * reads the same Advertise to pick the link target.
 */
package il.net.sysazo.sharedvod.interactors;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.networking.models.Advertise;
import il.net.sysazo.sharedvod.ui.fragments.advertise.IAdvertiseView;
import il.net.beldelix.GeneralDeclaration;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AdvertiseInteractor {
	private IAdvertiseView iAdvertiseView;
    private Advertise advertise;
	private Timer timer;
	private TimerTask timerTask;

    public AdvertiseInteractor(IAdvertiseView iAdvertiseView, boolean doubleOfferEnable) {
        this.iAdvertiseView = iAdvertiseView;
		advertise = getAdvertise(doubleOfferEnable);
    }

	/**
	 * Uses the offer map at index 1 when doubleOfferEnable is set, otherwise index 0. If the
	 * offers list is null or empty, all four strings stay null, but the delay is still read from
	 * the general parameters.
	 */
	private Advertise getAdvertise(boolean doubleOfferEnable) {
		String imageURL = null;
		String urlType = null;
		String urlDeepLink = null;
		String externalLink = null;
		int delayTimeInSec;
        GeneralDeclaration generalDeclaration = GeneralDeclaration.getInstance();


		if (generalDeclaration.getAdvertiseOffers() != null && !generalDeclaration.getAdvertiseOffers().isEmpty()) {
			if (doubleOfferEnable) {
				urlType = (String) ((Map) generalDeclaration.getAdvertiseOffers().get(1)).get("url_type");
				urlDeepLink = (String) ((Map) generalDeclaration.getAdvertiseOffers().get(1)).get("url");
				externalLink = (String) ((Map) generalDeclaration.getAdvertiseOffers().get(1)).get("url_external");
				imageURL = (String) ((Map) generalDeclaration.getAdvertiseOffers().get(1)).get("image");
			} else {
				urlType = (String) ((Map) generalDeclaration.getAdvertiseOffers().get(0)).get("url_type");
				urlDeepLink = (String) ((Map) generalDeclaration.getAdvertiseOffers().get(0)).get("url");
				externalLink = (String) ((Map) generalDeclaration.getAdvertiseOffers().get(0)).get("url_external");
				imageURL = (String) ((Map) generalDeclaration.getAdvertiseOffers().get(0)).get("image");
			}
		}

		delayTimeInSec = generalDeclaration.getData().getGdParameters().getAdvertiseDelayInSec();
		return new Advertise(delayTimeInSec, imageURL, urlType, urlDeepLink, externalLink);
	}

	public void startTimer() {
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// The task clears the timer fields before closing the view, so a later
				// destroyTimer call finds nulls and does nothing.
				destroyTimer();
				iAdvertiseView.closeAdvertise();
			}
		};
		// The long literal makes the multiplication long, so a 5 second delay becomes 5000 ms.
		timer.schedule(timerTask, advertise.getDelayTimeInSec() * 1000L);
	}

	/**
	 * Can be called before startTimer or more than once, because the null checks make it do
	 * nothing when no timer is set.
	 */
	public void destroyTimer() {
		cancelTimer();
		setTimerToNull();
	}

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
		}
		if (timerTask != null) {
			timerTask.cancel();
		}
	}

	private void setTimerToNull() {
		timerTask = null;
		timer = null;
	}

    public Advertise getAdvertise() {
        return advertise;
    }

    /**
     * A null url_type does nothing. A type containing "external" opens the external URL, and any
     * other type is parsed as a deep link from the url field.
     */
    public void setLink() {
        if(advertise.getUrlType() != null) {
            if (advertise.getUrlType().contains("external")) {
                AppController.getDeepLinkManager().setExternalUrl(advertise.getExternalUrl());

            } else {
                AppController.getDeepLinkManager().parseDeepLink(advertise.getUrlDeepLink());
            }
        }
    }
}
