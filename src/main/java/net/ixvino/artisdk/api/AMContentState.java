package net.ixvino.artisdk.api;

/**
 * State of the host's content video, passed on to the HDK plugin as its string value.
 */
public enum AMContentState {

    VIDEO_STATE_PLAY("play"),
    VIDEO_STATE_PAUSE("pause"),
    VIDEO_STATE_RESUME("resume");

    private final String value;

    AMContentState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
