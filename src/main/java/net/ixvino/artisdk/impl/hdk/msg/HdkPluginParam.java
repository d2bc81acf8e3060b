package net.ixvino.artisdk.impl.hdk.msg;

/**
 * JSON parameter sent by the HDK
 */
public class HdkPluginParam {
    private static final String TAG = "HDK:: " + HdkPluginParam.class.getSimpleName();

    private String value;
    private String name;

    /**
     * Initialization
     * @param name parameter name
     * @param value parameter value
     */
    public HdkPluginParam(String name, String value) {
        // Values are stored as given. getParam calls equalsIgnoreCase on the name, so a name used
        // there must not be null.
        setName(name);
        setValue(value);
    }

    /**
     * Get parameter value
     * @return parameter value
     */
    public String getValue() {
        return value;
    }

    /**
     * Set parameter value
     * @param value parameter value
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Get parameter name
     * @return parameter name
     */
    public String getName() {
        return name;
    }

    /**
     * Set parameter name
     * @param name parameter name
     */
    public void setName(String name) {
        this.name = name;
    }
}
