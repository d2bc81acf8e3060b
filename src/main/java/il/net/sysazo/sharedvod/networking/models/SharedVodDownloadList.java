/*
 * Wraps a list of download entries and stores it as JSON under one downloadsArrayList key, handing
 * each element to SharedVodDownload's own createJsonObject and parseJsonObject.
 */
package il.net.sysazo.sharedvod.networking.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedVodDownloadList
{
    private ArrayList<SharedVodDownload> downloadsArrayList;

    public SharedVodDownloadList()
    {
    }

    public SharedVodDownloadList(ArrayList<SharedVodDownload> downloadsArrayList)
    {
        this.downloadsArrayList = downloadsArrayList;
    }

    public ArrayList<SharedVodDownload> getDownloadsArrayList()
    {
        return downloadsArrayList;
    }

    public void setDownloadsArrayList(ArrayList<SharedVodDownload> downloadsArrayList)
    {
        this.downloadsArrayList = downloadsArrayList;
    }

    /**
     * A null list is written as {"downloadsArrayList":[]} rather than leaving the key out, so the
     * output always has the key.
     */
    public JSONObject createJsonObject()
    {
        JSONArray jsonArray = new JSONArray();
        JSONObject json = new JSONObject();

        try
        {
            if(getDownloadsArrayList() != null)
            {
                for (SharedVodDownload download : getDownloadsArrayList())
                {
                    jsonArray.put(download.createJsonObject());
                }
            }
            json.put("downloadsArrayList", jsonArray);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Appends to the current list instead of replacing it, so parsing twice into one instance
     * doubles the entries. A missing key leaves an empty array: the list is still created when
     * null, and true is returned.
     */
    public boolean parseJsonObject(String jsonString)
    {
        boolean parsedSuccessfully = false;
        try
        {
            JSONArray downloadsArray = new JSONArray();
            JSONObject jsonObject = new JSONObject(jsonString);
            if(jsonObject.has("downloadsArrayList"))
            {
                downloadsArray = jsonObject.getJSONArray("downloadsArrayList");
            }

            if(downloadsArray != null)
            {
                if(downloadsArrayList == null)
                {
                    downloadsArrayList = new ArrayList<SharedVodDownload>();
                }
                for(int i = 0; i < downloadsArray.length(); i++)
                {
                    SharedVodDownload download = new SharedVodDownload();
                    // An element whose own parse fails is skipped, so the list can end up shorter
                    // than the JSON array without failing the whole parse.
                    if(download.parseJsonObject(downloadsArray.get(i).toString()))
                    {
                        downloadsArrayList.add(download);
                    }
                }
            }
            parsedSuccessfully = true;

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return parsedSuccessfully;
    }
}
