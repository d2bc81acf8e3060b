package il.velriza.tricom.networking.Pojo;

/**
 * The request a response came from: its url and the values sent, kept with the parsed response so
 * error handling can name the request.
 */
public class ResponseDetails {

    private String url;
    private String[] params;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String[] getParams() {
        return params;
    }

    public void setParams(String[] params) {
        this.params = params;
    }
}
