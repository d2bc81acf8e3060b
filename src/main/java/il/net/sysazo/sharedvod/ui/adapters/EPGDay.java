package il.net.sysazo.sharedvod.ui.adapters;

/**
 * One day in the EPG days strip: its position, label ("Sunday 05.02.24"), short date, the time
 * window whose programs it lists (seconds since the epoch) and whether it is the selected day.
 */
public class EPGDay {

    private int id;
    private String title;
    private String date;
    private long startTime;
    private long endTime;
    private boolean selected;

    public EPGDay(int id, String title, String date, long startTime, long endTime, boolean selected) {
        this.id = id;
        this.title = title;
        this.date = date;
        this.startTime = startTime;
        this.endTime = endTime;
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
