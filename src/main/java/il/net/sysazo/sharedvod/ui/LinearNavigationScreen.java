package il.net.sysazo.sharedvod.ui;

/**
 * A model for a screen view in the linear navigation
 */
public class LinearNavigationScreen {
    private int id;
    private String name;
    private String fragmentTag; // the fragment tag which is represent this screen's data
    private boolean isSelected; // is the current screen is selected view
    private int textColor; // current text color
    private int textColorSelected; // selected text color
    private boolean isFilter; // is this is a filter (or a menu object)
    private String filterName; // if it's a filter, what is the filter's name

    /**
     * Leaves every field at its default: id 0, null name and tag, not selected, colors 0, not a
     * filter.
     */
    public LinearNavigationScreen() {
    }

    /**
     * Menu-entry form: isFilter stays false and filterName stays null.
     */
    public LinearNavigationScreen(int id, String name, String fragmentTag,boolean isSelected, int textColor, int textColorSelected) {
        this.id = id;
        this.name = name;
        this.fragmentTag = fragmentTag;
        this.isSelected = isSelected;
        this.textColor = textColor;
        this.textColorSelected = textColorSelected;
    }

    /**
     * Filter form. filterName is only read as meaningful when isFilter is true.
     */
    public LinearNavigationScreen(int id, String name, String fragmentTag,boolean isSelected, int textColor, int textColorSelected,boolean isFilter,String filterName) {
        this.id = id;
        this.name = name;
        this.fragmentTag = fragmentTag;
        this.isSelected = isSelected;
        this.textColor = textColor;
        this.textColorSelected = textColorSelected;
        this.isFilter = isFilter;
        this.filterName = filterName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFragmentTag() {
        return fragmentTag;
    }

    public void setFragmentTag(String fragmentTag) {
        this.fragmentTag = fragmentTag;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColorSelected() {
        return textColorSelected;
    }

    public void setTextColorSelected(int textColorSelected) {
        this.textColorSelected = textColorSelected;
    }

    public boolean isFilter() {
        return isFilter;
    }

    public void setFilter(boolean filter) {
        isFilter = filter;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }
}
