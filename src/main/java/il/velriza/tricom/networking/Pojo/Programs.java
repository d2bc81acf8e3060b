/*
 * Holds a page of Program entries with total_records and version, and turns it to and from a JSON
 * object whose entries sit under "programmes". createJsonObject hands each entry to
 * Program.createJsonObject; parcleJsonObject builds a new Program for each element of the array.
 */
package il.velriza.tricom.networking.Pojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Programs extends BaseObjectsList {

    /**
     * Set by both constructors; the three-argument one keeps the caller's list itself, not a copy.
     */
    private ArrayList<Program> programArrayList ;
    private int total_records;
    private int version;


    public Programs() {
        programArrayList = new ArrayList<>();
    }

    public Programs(int total_records, int version, ArrayList<Program> programArrayList) {
        this.total_records = total_records;
        this.version = version;
        this.programArrayList = programArrayList;
    }

    public int getTotal_records() {
        return total_records;
    }

    public void setTotal_records(int total_records) {
        this.total_records = total_records;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public ArrayList<Program> getProgramArrayList() {
        return programArrayList;
    }

    public void setProgramArrayList(ArrayList<Program> programArrayList) {
        this.programArrayList = programArrayList;
    }

    /**
     * A JSONException skips the remaining puts and the partly built object is still returned.
     */
    public JSONObject createJsonObject() {
        JSONObject result = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < programArrayList.size(); i++)
                array.put(programArrayList.get(i).createJsonObject());
            result.put("programmes", array);
            result.put("total_records", total_records);
            result.put("version", version);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * The list is reset first. Without a programmes key this still returns true with an empty list
     * and leaves total_records and version unchanged. With it, both counts are required, and a
     * missing one returns false after the entries are already added. Each Program's own parse
     * result is not checked.
     */
    public boolean parcleJsonObject(String jsonData) {
        try {
            this.programArrayList = (new ArrayList<>());
            JSONObject json = new JSONObject(jsonData);
            if (json.has("programmes")) {
                JSONArray array = json.getJSONArray("programmes");
                for (int i = 0; i < array.length(); i++) {
                    Program program = new Program();
                    program.parcleJsonObject(array.getJSONObject(i).toString());
                    this.programArrayList.add(program);
                }
                this.total_records = json.getInt("total_records");
                this.version = json.getInt("version");
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
            return false;
        }
        return true;
    }

}
