/*
 * Holds the data of one download entry and converts it to and from JSON so it can be kept as text
 * and restored later. createJsonObject writes the serialized fields under keys named after them,
 * with the editorial nested as a JSON string. parseJsonObject reads the same keys back, setting
 * only the ones present, so it can fill a new instance or update an existing one. The dcm, dmm and
 * prmSyntax values are exposed through IPakCoreLicense, and compareTo orders entries by
 * dateInMillis.
 */
package il.net.sysazo.sharedvod.networking.models;

import il.velriza.tricom.networking.Pojo.Editorial;

import java.util.ArrayList;
import java.util.Calendar;

import dorsafen.cpak.api.IPakCoreLicense;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedVodDownload implements Comparable<SharedVodDownload>, IPakCoreLicense
{
    private String uuid;
    private String id;
    private String drmId;
    private String accountNumber;
    private String universeId;
    private String url;
    private String title;
    private String duration;
    private String imagePath;
    private String parentId;
    private String parentName;
    private String parentImagePath;
    private String seasonName;
    /**
     * These three strings are returned through the IPakCoreLicense getters; prmSyntax is not a
     * parameter of the full constructor and is set only through setPrmSyntax or parseJsonObject.
     */
    private String dcm;
    private String prmSyntax;
    private String dmm;
    private int bookmark;
    private double scoring;
    /**
     * Not written by createJsonObject or read by parseJsonObject, so a JSON round trip leaves it
     * null.
     */
    private ArrayList<SharedVodDownload> children;
    private long downloadSize;
    private int downloadTime;
    private int bitrate;
    private int downloadState;
    private int userDownloadState;
    /**
     * Neither flag is serialized, so both read false on an instance restored through
     * parseJsonObject.
     */
    private boolean isParentFolder;
    private boolean markedForDeletion;
    /**
     * Epoch milliseconds; compareTo treats 0 as no date.
     */
    private long dateInMillis;
    /**
     * Starts true, so an instance built with the empty constructor stays true unless the parsed
     * JSON has a shouldSendCdr key.
     */
    private boolean shouldSendCdr = true;
    /**
     * Serialized as a JSON string that holds the editorial's own JSON text, not as a nested
     * object.
     */
    private Editorial editorial;
    private boolean isAMovie = false;
    /**
     * Text kept apart from dateInMillis; compareTo never looks at it.
     */
    private String downloadDate;
    private boolean readyForPlaying = false;

    /**
     * Fields start at Java defaults, apart from shouldSendCdr, and are normally filled afterwards
     * through setters or parseJsonObject.
     */
    public SharedVodDownload()
    {
    }

    /**
     * Sets every serialized field except prmSyntax, editorial, isAMovie, readyForPlaying and
     * downloadDate, which keep their defaults until set through their setters; children and the
     * two in-memory flags are left unset too.
     */
    public SharedVodDownload(String uuid, String id, String drmId, String accountNumber, String universeId, String url,
                             String title, String duration, String imagePath, String parentId,
                             String parentName, String parentImagePath, String seasonName, String dcm,
                             String dmm, int bookmark, double scoring, long downloadSize, int downloadTime,
                             int bitrate, int downloadState, int userDownloadState, long dateInMillis, boolean shouldSendCdr)
    {
        this.uuid = uuid;
        this.id = id;
        this.drmId = drmId;
        this.accountNumber = accountNumber;
        this.universeId = universeId;
        this.url = url;
        this.title = title;
        this.duration = duration;
        this.imagePath = imagePath;
        this.parentId = parentId;
        this.parentName = parentName;
        this.parentImagePath = parentImagePath;
        this.seasonName = seasonName;
        this.dcm = dcm;
        this.dmm = dmm;
        this.bookmark = bookmark;
        this.scoring = scoring;
        this.downloadSize = downloadSize;
        this.downloadTime = downloadTime;
        this.bitrate = bitrate;
        this.downloadState = downloadState;
        this.userDownloadState = userDownloadState;
        this.dateInMillis = dateInMillis;
        this.shouldSendCdr = shouldSendCdr;
    }

    public String getUuid()
    {
        return uuid;
    }

    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getDrmId()
    {
        return drmId;
    }

    public void setDrmId(String drmId)
    {
        this.drmId = drmId;
    }

    public String getAccountNumber()
    {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber)
    {
        this.accountNumber = accountNumber;
    }

    public String getUniverseId()
    {
        return universeId;
    }

    public void setUniverseId(String universeId)
    {
        this.universeId = universeId;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getDuration()
    {
        return duration;
    }

    public void setDuration(String duration)
    {
        this.duration = duration;
    }

    public String getImagePath()
    {
        return imagePath;
    }

    public void setImagePath(String imagePath)
    {
        this.imagePath = imagePath;
    }

    public String getParentId()
    {
        return parentId;
    }

    public void setParentId(String parentId)
    {
        this.parentId = parentId;
    }

    public String getParentName()
    {
        return parentName;
    }

    public void setParentName(String parentName)
    {
        this.parentName = parentName;
    }

    public String getParentImagePath()
    {
        return parentImagePath;
    }

    public void setParentImagePath(String parentImagePath)
    {
        this.parentImagePath = parentImagePath;
    }

    public String getSeasonName()
    {
        return seasonName;
    }

    public void setSeasonName(String seasonName)
    {
        this.seasonName = seasonName;
    }

    /**
     * This getter, getPrmSyntax and getDmm implement methods of IPakCoreLicense, so code holding
     * that interface type reads these fields through them.
     */
    @Override
    public String getDcm()
    {
        return dcm;
    }

    @Override
    public String getPrmSyntax()
    {
        return prmSyntax;
    }

    public void setPrmSyntax(String prmSyntax)
    {
        this.prmSyntax = prmSyntax;
    }

    public void setDcm(String dcm)
    {
        this.dcm = dcm;
    }

    @Override
    public String getDmm()
    {
        return dmm;
    }

    public void setDmm(String dmm)
    {
        this.dmm = dmm;
    }

    public int getBookmark()
    {
        return bookmark;
    }

    public void setBookmark(int bookmark)
    {
        this.bookmark = bookmark;
    }

    public double getScoring()
    {
        return scoring;
    }

    public void setScoring(double scoring)
    {
        this.scoring = scoring;
    }

    public long getDownloadSize()
    {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize)
    {
        this.downloadSize = downloadSize;
    }

    public int getDownloadTime()
    {
        return downloadTime;
    }

    public void setDownloadTime(int downloadTime)
    {
        this.downloadTime = downloadTime;
    }

    public int getBitrate()
    {
        return bitrate;
    }

    public void setBitrate(int bitrate)
    {
        this.bitrate = bitrate;
    }

    public int getDownloadState()
    {
        return downloadState;
    }

    public void setDownloadState(int downloadState)
    {
        this.downloadState = downloadState;
    }

    public int getUserDownloadState()
    {
        return userDownloadState;
    }

    public void setUserDownloadState(int userDownloadState)
    {
        this.userDownloadState = userDownloadState;
    }

    public boolean isParentFolder()
    {
        return isParentFolder;
    }

    public void setParentFolder(boolean parentFolder)
    {
        isParentFolder = parentFolder;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this entry's children;
     * setChildren likewise keeps the caller's list.
     */
    public ArrayList<SharedVodDownload> getChildren()
    {
        return children;
    }

    public void setChildren(ArrayList<SharedVodDownload> children)
    {
        this.children = children;
    }

    public boolean isMarkedForDeletion()
    {
        return markedForDeletion;
    }

    public void setMarkedForDeletion(boolean markedForDeletion)
    {
        this.markedForDeletion = markedForDeletion;
    }

    public long getDateInMillis()
    {
        return dateInMillis;
    }

    public void setDateInMillis(long dateInMillis)
    {
        this.dateInMillis = dateInMillis;
    }

    public boolean shouldSendCdr()
    {
        return shouldSendCdr;
    }

    public void setShouldSendCdr(boolean shouldSendCdr)
    {
        this.shouldSendCdr = shouldSendCdr;
    }

    public boolean isAMovie()
    {
        return isAMovie;
    }

    public void setAMovie(boolean AMovie)
    {
        isAMovie = AMovie;
    }

    public boolean isReadyForPlaying()
    {
        return readyForPlaying;
    }

    public void setReadyForPlaying(boolean readyForPlaying)
    {
        this.readyForPlaying = readyForPlaying;
    }

    /**
     * Builds one flat JSON object whose keys match the field names. With org.json, putting a null
     * value removes the key, so null string fields are simply absent and parseJsonObject later
     * leaves those fields unchanged. A JSONException is only printed, and the caller gets the
     * object with whatever keys were put before it.
     */
    public JSONObject createJsonObject()
    {
        JSONObject json = new JSONObject();
        try {
            json.put("uuid", uuid);
            json.put("id", id);
            json.put("drmId", drmId);
            json.put("accountNumber", accountNumber);
            json.put("universeId", universeId);
            json.put("url", url);
            json.put("title", title);
            json.put("duration", duration);
            json.put("imagePath", imagePath);
            json.put("parentId", parentId);
            json.put("parentName", parentName);
            json.put("parentImagePath", parentImagePath);
            json.put("seasonName", seasonName);
            json.put("dcm", dcm);
            json.put("dmm", dmm);
            json.put("bookmark", bookmark);
            // org.json rejects a NaN or infinite double by throwing, so in that case every key
            // after this one is missing from the returned object.
            json.put("scoring", scoring);
            json.put("downloadSize", downloadSize);
            json.put("downloadTime", downloadTime);
            json.put("bitrate", bitrate);
            json.put("downloadState", downloadState);
            json.put("userDownloadState", userDownloadState);
            json.put("dateInMillis", dateInMillis);
            json.put("shouldSendCdr", shouldSendCdr);
            // The editorial's JSON is stored as a string value, which is why parseJsonObject reads
            // it with getString and parses it again; editorial has to be non-null here because its
            // createJsonObject is called directly.
            json.put("editorial", editorial.createJsonObject().toString());
            json.put("prmSyntax", prmSyntax);
            json.put("isAMovie", isAMovie);
            json.put("readyForPlaying", readyForPlaying);
            json.put("downloadDate", downloadDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Each key is read only when present, so absent keys keep the current values. It returns true
     * only if no JSONException occurred, and fields set before a failing key stay set. Example:
     * {"title":"A","bookmark":"x"} sets title to A, then getInt cannot read x, so the method
     * returns false with title already changed.
     */
    public boolean parseJsonObject(String jsonString)
    {
        boolean parsedSuccessfully = false;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if(jsonObject.has("uuid"))
            {
                setUuid(jsonObject.getString("uuid"));
            }

            if(jsonObject.has("id"))
            {
                setId(jsonObject.getString("id"));
            }

            if(jsonObject.has("drmId"))
            {
                setDrmId(jsonObject.getString("drmId"));
            }

            if(jsonObject.has("accountNumber"))
            {
                setAccountNumber(jsonObject.getString("accountNumber"));
            }

            if(jsonObject.has("universeId"))
            {
                setUniverseId(jsonObject.getString("universeId"));
            }

            if(jsonObject.has("url"))
            {
                setUrl(jsonObject.getString("url"));
            }

            if(jsonObject.has("title"))
            {
                setTitle(jsonObject.getString("title"));
            }

            if(jsonObject.has("duration"))
            {
                setDuration(jsonObject.getString("duration"));
            }

            if(jsonObject.has("imagePath"))
            {
                setImagePath(jsonObject.getString("imagePath"));
            }

            if(jsonObject.has("parentId"))
            {
                setParentId(jsonObject.getString("parentId"));
            }

            if(jsonObject.has("parentName"))
            {
                setParentName(jsonObject.getString("parentName"));
            }

            if(jsonObject.has("parentImagePath"))
            {
                setParentImagePath(jsonObject.getString("parentImagePath"));
            }

            if(jsonObject.has("seasonName"))
            {
                setSeasonName(jsonObject.getString("seasonName"));
            }

            if(jsonObject.has("dcm"))
            {
                setDcm(jsonObject.getString("dcm"));
            }

            if(jsonObject.has("dmm"))
            {
                setDmm(jsonObject.getString("dmm"));
            }

            // getInt accepts a number or a numeric string; any other value throws and ends the
            // parse at this key.
            if(jsonObject.has("bookmark"))
            {
                setBookmark(jsonObject.getInt("bookmark"));
            }

            if(jsonObject.has("scoring"))
            {
                setScoring(jsonObject.getDouble("scoring"));
            }

            if(jsonObject.has("downloadSize"))
            {
                setDownloadSize(jsonObject.getLong("downloadSize"));
            }

            if(jsonObject.has("downloadTime"))
            {
                setDownloadTime(jsonObject.getInt("downloadTime"));
            }

            if(jsonObject.has("bitrate"))
            {
                setBitrate(jsonObject.getInt("bitrate"));
            }

            if(jsonObject.has("downloadState"))
            {
                setDownloadState(jsonObject.getInt("downloadState"));
            }

            if(jsonObject.has("userDownloadState"))
            {
                setUserDownloadState(jsonObject.getInt("userDownloadState"));
            }

            // Read as a long because epoch milliseconds exceed the int range.
            if(jsonObject.has("dateInMillis"))
            {
                setDateInMillis(jsonObject.getLong("dateInMillis"));
            }

            if(jsonObject.has("shouldSendCdr"))
            {
                setShouldSendCdr(jsonObject.getBoolean("shouldSendCdr"));
            }

            // A new Editorial replaces any existing one before the string value is parsed into it.
            if(jsonObject.has("editorial"))
            {
                setEditorial(new Editorial());
                getEditorial().parcleJsonObject(jsonObject.getString("editorial"));
            }

            if(jsonObject.has("prmSyntax"))
            {
                setPrmSyntax(jsonObject.getString("prmSyntax"));
            }

            if(jsonObject.has("isAMovie"))
            {
                setAMovie(jsonObject.getBoolean("isAMovie"));
            }

            if(jsonObject.has("readyForPlaying"))
            {
                setReadyForPlaying(jsonObject.getBoolean("readyForPlaying"));
            }

            if(jsonObject.has("downloadDate")) {
                setDownloadDate(jsonObject.getString("downloadDate"));
            }

            // Reached only when every key present had a readable type.
            parsedSuccessfully = true;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parsedSuccessfully;
    }

    /**
     * Orders entries by dateInMillis: with this at 1000 and another at 2000, Calendar.compareTo
     * gives -1, so ascending sorts put older entries first. If either date is 0 the result is 0,
     * so an undated entry ties with every other entry.
     */
    @Override
    public int compareTo(SharedVodDownload another)
    {
        int result = 0;
        if(this.getDateInMillis() != 0 && another.getDateInMillis() != 0)
        {
            // Calendar.getInstance picks the default time zone and locale, but the comparison uses
            // the millisecond instants, so neither changes the result.
            final Calendar c1 = Calendar.getInstance();
            c1.setTimeInMillis(this.getDateInMillis());

            final Calendar c2 = Calendar.getInstance();
            c2.setTimeInMillis(another.getDateInMillis());

            result = c1.compareTo(c2);
        }
        return result;
    }

    public void setEditorial(Editorial editorial)
    {
        this.editorial = editorial;
    }

    public Editorial getEditorial()
    {
        return editorial;
    }

    public void setDownloadDate(String downloadDate)
    {
        this.downloadDate = downloadDate;
    }

    public String getDownloadDate()
    {
        return downloadDate;
    }
}
