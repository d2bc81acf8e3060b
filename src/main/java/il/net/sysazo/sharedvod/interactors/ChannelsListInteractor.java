/*
 * Keeps a private copy of a channel list, a map of title and number helpers keyed by channel
 * number, the subset of channels the logged-in user has acquired, and the current channel
 * selection. The constructor copies the list, and the same pass builds the helper map, reverses
 * the order for RTL layouts and fills the acquired list. The list getter and setter switch between
 * the acquired list and the full list according to the playing manager's video fragment state. So
 * the same calls serve the big player and the other screens.
 */
package il.net.sysazo.sharedvod.interactors;

import il.velriza.tricom.networking.Pojo.Channel;
import il.velriza.tricom.networking.Pojo.ChannelHelper;
import il.velriza.tricom.networking.Pojo.Programs;
import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ui.UIConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class ChannelsListInteractor {
    /**
     * Starts empty rather than null. It is filled only while the user is logged in.
     */
    private ArrayList<Channel> acquiredChannels = new ArrayList<>();
    /**
     * Keyed by the channel's TV channel number. If two channels share a number, the helper of the
     * later one is kept.
     */
    private HashMap<Integer, ChannelHelper>  channelHelpersHashMap;
    private ArrayList<Channel> channelArrayList;
    private Channel currentChannel;
    private String currentChannelID;
    private int currentChannelPosition;

    public ChannelsListInteractor(ArrayList<Channel> channelArrayList) {
        this.channelArrayList = createUniverseContentCopy(channelArrayList);
    }

    private void initChannelHeleperHashMap() {
        channelHelpersHashMap = new HashMap<>();
        for (int i = 0; i < channelArrayList.size(); i++) {
            channelHelpersHashMap.put(channelArrayList.get(i).getChannelEditorial().getTvChannel(), new ChannelHelper(channelArrayList.get(i).getChannelEditorial().getTitle(), channelArrayList.get(i).getChannelEditorial().getTvChannel(), false));
        }
    }

    // Copies the channels on the calling thread; the returned list is filled before it is returned
    private ArrayList<Channel> createUniverseContentCopy(final ArrayList<Channel> channelArrayList) {
        final ArrayList<Channel> channelArrayListCopy = new ArrayList<>();

        new Thread() {
            public void run() {
                try {
                    if (channelArrayList != null && channelArrayList.size() > 0) {
                        Iterator iterator = channelArrayList.iterator();
                        while (iterator.hasNext()) {
                            Channel channel = ((Channel) iterator.next()).createCopy();
                            channelArrayListCopy.add(channel);
                        }

                        // The field must be set before building the map. During the constructor it
                        // is otherwise still null, and initChannelHeleperHashMap would throw
                        // inside the catch below.
                        ChannelsListInteractor.this.channelArrayList = channelArrayListCopy;
                        initChannelHeleperHashMap();

                        // Reversal comes after the map is built, which is keyed by number and not
                        // by order. The acquired list is built from the reversed copy, so it
                        // follows the same order.
                        if (AppController.isRTL())
                            Collections.reverse(channelArrayListCopy);
                        buildChannelsThatHasAcquired(channelArrayListCopy);
                    }
                } catch (Exception e) {
                    // If a copy fails partway, the error is printed and the list is returned
                    // holding only the channels copied so far.
                    e.printStackTrace();
                }
            }
        }.run();

        return channelArrayListCopy;
    }

	/**
	 * Only the first program's zap number is compared, as a string, with each channel's TV number;
	 * for example, zap "12" matches channel 12. The first match gets the whole program list and
	 * the search stops. No match leaves every channel unchanged.
	 */
	public void setChannelPrograms(Programs programs) {
		if (programs != null && programs.getProgramArrayList() != null && programs.getProgramArrayList().size() > 0) {
			Iterator iterator = channelArrayList.iterator();
			while (iterator.hasNext()) {
				Channel channel = (Channel) iterator.next();
				if (programs.getProgramArrayList().get(0).getZapNumber().equals(String.valueOf(channel.getChannelEditorial().getTvChannel()))) {
					channel.setProgramArrayList(programs.getProgramArrayList());
					return;
				}
			}
		}
	}

	/**
	 * In the big-player state an empty acquired list is rebuilt from the full list first. When the
	 * user is not logged in, the rebuild adds nothing and the empty list is returned.
	 */
	public ArrayList<Channel> getChannelArrayList() {
        // state 1 is the big player
        if (AppController.getPlayingManager().getVideoFragmentState() == UIConstants.VIDEO_FRAGMENT_STATE_VIDEO_PLAYER_ACTIVITY) {
            if (acquiredChannels == null) {
                buildChannelsThatHasAcquired(channelArrayList);
            }
            if (acquiredChannels.size() == 0) {
                buildChannelsThatHasAcquired(channelArrayList);
            }
            return acquiredChannels;
        } else {
            return channelArrayList;
        }
    }

    /**
     * The same state check as the getter decides whether the acquired list or the full list is
     * replaced.
     */
    public void setChannelArrayList(ArrayList<Channel> channelArrayList) {
        if (AppController.getPlayingManager().getVideoFragmentState() == UIConstants.VIDEO_FRAGMENT_STATE_VIDEO_PLAYER_ACTIVITY) {
            this.acquiredChannels = channelArrayList;
        } else {
            this.channelArrayList = channelArrayList;
        }
    }

    public Channel getCurrentChannel() {
        return currentChannel;
    }

    public void setCurrentChannel(Channel channel) {
        this.currentChannel = channel;
    }
    
    public int getCurrentChannelPosition() {
        return currentChannelPosition;
    }

    public void setCurrentChannelPosition(int currentChannelPosition) {
        this.currentChannelPosition = currentChannelPosition;
    }

    public String getCurrentChannelID() {
        return currentChannelID;
    }

    public void setCurrentChannelID(String currentChannelID) {
        this.currentChannelID = currentChannelID;
    }

    /**
     * Built lazily from the current full list whenever the map is null or empty.
     */
    public HashMap<Integer, ChannelHelper> getChannelHelpersMap() {
        if (channelHelpersHashMap == null) {
            initChannelHeleperHashMap();
        } else if (channelHelpersHashMap.isEmpty()) {
            initChannelHeleperHashMap();
        }

        return channelHelpersHashMap;
    }

    /**
     * Searches whichever list getChannelArrayList returns for the current state, so the index
     * refers to that list. It matches on editorial id and returns 0 when no channel matches. A
     * current channel must be set first.
     */
    public int getCurrentPositionByChannel() {
        for (int i=0; i<getChannelArrayList().size(); i++) {
            if (getChannelArrayList().get(i).getChannelEditorial().getId().equals(getCurrentChannel().getChannelEditorial().getId())) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Clears and refills the existing list in place, so anyone holding a reference sees the new
     * contents. When the user is not logged in, the previous contents are kept.
     */
    public void buildChannelsThatHasAcquired(ArrayList<Channel> universeChannels) {
        if (AppController.getIsLoggedIn()) {
            if (acquiredChannels == null) {
                acquiredChannels = new ArrayList<>();
            }
            if (acquiredChannels.size() > 0) {
                acquiredChannels.clear();
            }

            for (Channel ch : universeChannels) {
                if (AppController.getPlayingManager().isChannelContentAcquired(ch)) {
                    acquiredChannels.add(ch);
                }
            }
        }
    }

    /**
     * Returns the acquired list whatever the video fragment state is.
     */
    public ArrayList<Channel> getChannelArrayListForBigPlayer() {
        return acquiredChannels;
    }

    public void setChannelArrayListForBigPlayer(ArrayList<Channel> channelArrayList) {
        this.acquiredChannels = channelArrayList;
    }
}
