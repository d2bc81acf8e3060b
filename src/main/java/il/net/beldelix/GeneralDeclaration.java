/*
 * Turns a JSON configuration response into one shared object. parcelGDJSONObject reads the
 * required top-level status fields. It then passes the "data" object to the inner Data, which
 * fills scalar settings, languages, menu entries, method details and the flattened parameter map.
 * GdParameters is built from that map, but it fetches the map back through getInstance().getData()
 * and branches on flavorName, so the shared instance must hold this Data and a flavor name before
 * parsing. Static helpers turn JSON objects and arrays into plain maps and lists.
 */
package il.net.beldelix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralDeclaration{

	/**
	 * Raw GDparametersArr object kept beside the flattened map in Data; Data parsing stores it
	 * only after GdParameters was built without error.
	 */
	private JSONObject gdParametersObject;
	/**
	 * Raw translationsArr object, stored by Data parsing alongside the map form in
	 * Data.translationsArr.
	 */
	private JSONObject translationsObject;

	/**
	 * err, status and message are required by parcelGDJSONObject; if one is missing or unreadable,
	 * it returns false.
	 */
	private String err;	
	private int status;	
	private String message;	
	/**
	 * GdParameters' constructor compares this with "next", "play" and "tricom" to choose which
	 * keys to read, so it must be set before any GdParameters is built; while it is null, those
	 * comparisons throw NullPointerException.
	 */
	private String flavorName;	
	private Data data;	
	/**
	 * Filled by Data.parcleJSONObject through the outer instance, not by parcelGDJSONObject; when
	 * set, it always holds exactly two maps.
	 */
	private List<Map<String, String>> advertiseOffers;	
	
	private static GeneralDeclaration generalDeclaration;


	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 * GdParameters reads its data through this accessor, so the instance being parsed has to be
	 * this one.
	 */
	public static GeneralDeclaration getInstance(){
		if(generalDeclaration == null){
			generalDeclaration = new GeneralDeclaration();
		}
		return generalDeclaration;
	}


	/**
	 * Returns false when the text is not a JSON object or lacks a readable err, status or message;
	 * fields read before the failing one stay updated. When "data" is present, a fresh Data
	 * replaces the old one and is then filled; without it, the previous Data is kept. Errors
	 * inside Data parsing are caught and logged there, so they still lead to true.
	 */
	public boolean parcelGDJSONObject(String response){

		JSONObject gdJSONObj;
		try {
			gdJSONObj = new JSONObject(response);
			this.err = gdJSONObj.getString("err");
			this.status = gdJSONObj.getInt("status");
			this.message = gdJSONObj.getString("message");

			if(gdJSONObj.has("data")){
				// Assigned before filling so that the nested GdParameters constructor, which calls
				// getInstance().getData(), sees this new object rather than an earlier one.
				this.data= new Data();
				JSONObject dataArrJSONObj = gdJSONObj.getJSONObject("data");
				this.data.parcleJSONObject(dataArrJSONObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}



	public String getErr() {
		return err;
	}

	public void setErr(String err) {
		this.err = err;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}


	public void setFlavorName(String flavorName) {
		this.flavorName = flavorName;
	}



	public JSONObject getTranslationsObject() {
		return translationsObject;
	}



	public void setTranslationsObject(JSONObject translationsObject) {
		this.translationsObject = translationsObject;
	}

	/**
	 * Acts only when no Data exists yet: it creates one that holds just the translations map. An
	 * existing Data, translations included, is left untouched. If conversion throws, the new Data
	 * stays in place with a null translations map.
	 */
	public void initDataWithTranslations(JSONObject JSONTranslations){
		if(this.data==null){
			data = new Data();
			try {
				data.setTranslationsArr(jsonToMap(JSONTranslations));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	public JSONObject getGdParametersObject() {
		return gdParametersObject;
	}


	public void setGdParametersObject(JSONObject gdParametersObject) {
		this.gdParametersObject = gdParametersObject;
	}

	/**
	 * Does nothing without an existing Data. Otherwise setGdParametersArr stores the map and then
	 * builds GdParameters, which reads the map back through getInstance(); so this must be called
	 * on the shared instance, with flavorName already set.
	 */
	public void initDataWithGDParameters(JSONObject json){
		if(this.data != null){
			try {
				this.data.setGdParametersArr(jsonToMap(json));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}



	public List<Map<String, String>> getAdvertiseOffers() {
		return advertiseOffers;
	}

	/**
	 * Always returns exactly two maps: index 0 for offer "1" and index 1 for offer "2". An absent
	 * offer leaves an empty map in its slot. Each present offer gets url_type, url, url_external
	 * and image, and optString gives "" for a missing field. Example: only "2" present with url
	 * "x" yields [{}, {url_type="", url="x", url_external="", image=""}].
	 */
	private List<Map<String, String>> initAdvertiseOffer(JSONObject JSONObj) throws JSONException {

		Map<String, String> offerOne = new HashMap<String, String>();
		Map<String, String> offerTwo= new HashMap<String, String>();
		
		if(JSONObj.optJSONObject("advertising_offer").has("1")){
			offerOne.put("url_type",JSONObj.optJSONObject("advertising_offer").optJSONObject("1").optString("url_type"));
			offerOne.put("url",JSONObj.optJSONObject("advertising_offer").optJSONObject("1").optString("url"));
			offerOne.put("url_external",JSONObj.optJSONObject("advertising_offer").optJSONObject("1").optString("url_external"));
			offerOne.put("image",JSONObj.optJSONObject("advertising_offer").optJSONObject("1").optString("image"));
			
		}
		if(JSONObj.optJSONObject("advertising_offer").has("2")){
			offerTwo.put("url_type",JSONObj.optJSONObject("advertising_offer").optJSONObject("2").optString("url_type"));
			offerTwo.put("url",JSONObj.optJSONObject("advertising_offer").optJSONObject("2").optString("url"));
			offerTwo.put("url_external",JSONObj.optJSONObject("advertising_offer").optJSONObject("2").optString("url_external"));
			offerTwo.put("image",JSONObj.optJSONObject("advertising_offer").optJSONObject("2").optString("image"));
		}
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		list.add(offerOne);
		list.add(offerTwo);
		return list;
	}




	/**
	 * Filled by parcleJSONObject from the "data" member. As an inner class it also writes
	 * advertiseOffers, translationsObject and gdParametersObject on the outer instance.
	 */
	public class Data{

		private int server_time;
		private int max_device_connected_num;
		private int translations_last_update;
		private int [] throw_errorArr;
		private int [] throw_to_menu_errorArr;
		private int [] throw_to_silentArr;
		private int [] throw_to_registrationArr;
		private ArrayList<Cached> cachedArr;
		private ArrayList<Language> languagesArr;
		/**
		 * Translations flattened by jsonToMap, with nested objects as maps and arrays as lists.
		 */
		private Map<String, Object> translationsArr;
		
		/**
		 * Flattened GDparametersArr. GdParameters' constructor reads its values from here, so it
		 * must be assigned before a GdParameters is created.
		 */
		private Map<String, Object> gdParametersArr;
		private GdParameters gdParameters;
		
		/**
		 * methodsArr is held twice: as a flat map here and as one MethodDetails per entry in
		 * methodsDetailsList.
		 */
		private Map<String, Object> methodsArr;
		private ArrayList<MethodDetails> methodsDetailsList;
		
		/**
		 * Derived from menuArr by initSideMenuList, one object per array entry.
		 */
		private ArrayList<SideMenuObject> menuObjects;
		private JSONArray menuArr;
		
		private String media_server;  
		private String time_zone;
		private String language;
		private String restore_password_url;
		private String guide_url;

		public GdParameters getGdParameters() {
			return gdParameters;
		}

		public ArrayList<Language> getLanguagesArr() {
			return languagesArr;
		}

		public void setLanguagesArr(ArrayList<Language> languagesArr) {
			this.languagesArr = languagesArr;
		}

		public ArrayList<Cached> getCachedArr() {
			return cachedArr;
		}

		public void setCachedArr(ArrayList<Cached> cachedArr) {
			this.cachedArr = cachedArr;
		}

		public int getServerTime() {
			return server_time;
		}

		public void setServerTime(int server_time) {
			this.server_time = server_time;
		}

		public String getMediaServer() {
			return media_server;
		}

		public void setMediaServer(String media_server) {
			this.media_server = media_server;
		}

		public int[] getThrowErrorArr() {
			return throw_errorArr;
		}

		public void setThrowErrorArr(int[] throw_errorArr) {
			this.throw_errorArr = throw_errorArr;
		}

		public int [] getThrowToMenuErrorArr() {
			return throw_to_menu_errorArr;
		}

		public void setThrowToMenuErrorArr(int[] throw_to_menu_errorArr) {
			this.throw_to_menu_errorArr = throw_to_menu_errorArr;
		}

		public int[] getThrowToRegistrationArr() {
			return throw_to_registrationArr;
		}

		public void setThrowToRegistrationArr(int[] throw_to_registrationArr) {
			this.throw_to_registrationArr = throw_to_registrationArr;
		}

		public int[] getThrowToSilentArr() {
			return throw_to_silentArr;
		}

		public void setThrowToSilentArr(int[] throw_to_silentArr) {
			this.throw_to_silentArr = throw_to_silentArr;
		}
		public int getTranslationsLastUpdate() {
			return translations_last_update;
		}

		public void setTranslationsLastUpdate(int translations_last_update) {
			this.translations_last_update = translations_last_update;
		}


		public String getTimeZone() {
			return time_zone;
		}

		public void setTimeZone(String time_zone) {
			this.time_zone = time_zone;
		}

		public String getLanguage() {
			return language;
		}

		public void setLanguage(String language) {
			this.language = language;
		}



		public String getRestorePasswordUrl() {
			return restore_password_url;
		}

		public void setRestorePasswordUrl(String restore_password_url) {
			this.restore_password_url = restore_password_url;
		}

		public int getMaxDeviceConnectedNum() {
			return max_device_connected_num;
		}

		public void setMaxDeviceConnectedNum(int max_device_connected_num) {
			this.max_device_connected_num = max_device_connected_num;
		}

		public String getGuideUrl() {
			return guide_url;
		}

		public void setGuideUrl(String guide_url) {
			this.guide_url = guide_url;
		}

		public Map<String,Object> getTranslationsArr() {
			return translationsArr;
		}

		public void setTranslationsArr(Map<String,Object> translationsArr) {
			this.translationsArr = translationsArr;
		}



		public Map<String, Object> getGdParametersArr() {
			return gdParametersArr;
		}



		/**
		 * Order matters: the map is stored before GdParameters is built, because the constructor
		 * fetches this map through the shared instance's Data. Only JSONException is caught, and
		 * then gdParameters keeps its previous value. A missing integer or boolean key fails with
		 * a runtime exception that reaches the caller.
		 */
		public void setGdParametersArr(Map<String, Object> gdParametersArr) {
			this.gdParametersArr = gdParametersArr;
			try {
				this.gdParameters = new GdParameters();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}



		public Map<String, Object> getMethodsArr() {
			return methodsArr;
		}


		public JSONArray getMenuArr() {
			return menuArr;
		}
		
		public void setMenuArr(JSONArray menuArr) {
			this.menuArr = menuArr;
		}
		
		public void setMethodsArr(Map<String, Object> methodsArr) {
			this.methodsArr = methodsArr;
		}



		public ArrayList<MethodDetails> getMethodsDetailsList() {
			return methodsDetailsList;
		}

		public void setMethodsDetailsList(ArrayList<MethodDetails> methodsDetailsList) {
			this.methodsDetailsList = methodsDetailsList;
		}


		public ArrayList<SideMenuObject> getMenuObjects() {
			return menuObjects;
		}



		public void setMenuObjects(ArrayList<SideMenuObject> menuObjects) {
			this.menuObjects = menuObjects;
		}



		/**
		 * Each key is read only when present, so absent keys keep their current values. All steps
		 * share one try, so the first JSONException stops every later key; for example, a failing
		 * GDparametersArr step leaves methodsArr unread. Exceptions other than JSONException are
		 * not caught here.
		 */
		public void parcleJSONObject(JSONObject JSONObj){

			try {

				if(JSONObj.has("server_time")){
					this.server_time = JSONObj.getInt("server_time");
				}
				

				if(JSONObj.has("max_device_connected_num")){
					this.max_device_connected_num = JSONObj.getInt("max_device_connected_num");
				}
			
				if(JSONObj.has("translations_last_update")){
					this.translations_last_update = JSONObj.getInt("translations_last_update");
				}
				
				
				if(JSONObj.has("media_server")){
					this.media_server= JSONObj.getString("media_server");
				}
				
				if(JSONObj.has("language")){
					this.language = JSONObj.getString("language");
				}
				if(JSONObj.has("time_zone")){
					this.time_zone= JSONObj.getString("time_zone");
				}
				

				if(JSONObj.has("guide_url")){
					this.guide_url= JSONObj.getString("guide_url");
				}
				
				if(JSONObj.has("restore_password_url")){
					this.restore_password_url= JSONObj.getString("restore_password_url");
				}
				
				// A new list replaces the old one. Each element must be a JSON object, or
				// getJSONObject throws and ends the whole parse.
				if(JSONObj.has("languagesArr")){
					JSONArray languagesArrJSONObj;
					this.languagesArr = new ArrayList<Language>();
					languagesArrJSONObj = JSONObj.getJSONArray("languagesArr");
					for (int i = 0; i < languagesArrJSONObj.length(); i++) {
						Language language = new Language();
						language.parcelJSONObject(languagesArrJSONObj.getJSONObject(i));
						this.languagesArr.add(language);
					}
				}


				if(JSONObj.has("cachedArr")){
				}
				if(JSONObj.has("throw_errorArr")){
				}
				if(JSONObj.has("throw_to_menu_errorArr")){
				}
				// Copies the JSON array into a fresh int array of the same length, so [3, 7] gives
				// {3, 7}. An element that cannot be read as an int throws and aborts the rest of
				// the parse.
				if(JSONObj.has("throw_to_registrationArr")){
					JSONArray   listItems = JSONObj.getJSONArray("throw_to_registrationArr");
					if (listItems!=null) {
						throw_to_registrationArr = new int[listItems.length()];
						for (int i=0;i<listItems.length();i++){
							int item = listItems.getInt(i);
							throw_to_registrationArr[i] = item;
						}
					}
				
				}
				if(JSONObj.has("throw_to_silentArr")){
				}
				
				// The map form stays in Data, and the raw object goes to the outer instance.
				if(JSONObj.has("translationsArr")){
					this.translationsArr = jsonToMap(JSONObj.getJSONObject("translationsArr"));
					GeneralDeclaration.this.setTranslationsObject(JSONObj.getJSONObject("translationsArr"));
				}
				
				// Here menuArr arrives as a JSON object. Its values are copied into a JSON array
				// in key iteration order, and values that are not objects are skipped one by one
				// without stopping the loop.
				if(JSONObj.has("menuArr")){					
					this.menuArr = new JSONArray();
					JSONObject menuJsonObject = JSONObj.getJSONObject("menuArr");
					Iterator keys = menuJsonObject.keys();
					while( keys.hasNext() ){
					    String key = (String)keys.next();
					    try {
							JSONObject menuItemJsonObject = menuJsonObject.getJSONObject(key);
							this.menuArr.put(menuItemJsonObject);
						} catch (JSONException e) {}
					 
					}				
					
					if(this.menuArr!=null){
						this.menuObjects = initSideMenuList();
					}
				}
				
				
				// The two-offer list is stored on the outer instance, not in Data.
				if(JSONObj.has("advertising_offer")){
					
					advertiseOffers = initAdvertiseOffer(JSONObj);
				}
			
				
				// The map is assigned before GdParameters is created, since the constructor reads
				// it back through getInstance().getData(). A missing integer or boolean key makes
				// the constructor throw a runtime exception that this method does not catch.
				if(JSONObj.has("GDparametersArr")){
					this.gdParametersArr = jsonToMap(JSONObj.getJSONObject("GDparametersArr"));
					this.gdParameters = new GdParameters();
					// Reached only when the constructor returned normally.
					GeneralDeclaration.this.setGdParametersObject(JSONObj.getJSONObject("GDparametersArr"));
				}
				
				// Each value is serialized and reparsed by MethodDetails. Values that are not
				// objects throw inside the inner try and are skipped one at a time.
				if(JSONObj.has("methodsArr")){
					this.methodsArr = jsonToMap(JSONObj.getJSONObject("methodsArr"));
					
					JSONObject methodsDetailsjsonObject = JSONObj.getJSONObject("methodsArr");
					methodsDetailsList = new ArrayList<MethodDetails>();
					Iterator keys = methodsDetailsjsonObject.keys();
					while( keys.hasNext() ){
					    String key = (String)keys.next();
					    try {
								JSONObject jsonObjectMethod = methodsDetailsjsonObject.getJSONObject(key);
								if(jsonObjectMethod!=null){
									MethodDetails methodDetails = new MethodDetails();
									methodDetails.parcleJSONObject(jsonObjectMethod.toString());
									methodsDetailsList.add(methodDetails);
								}
					    } catch (JSONException e) {}
					     
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Builds one SideMenuObject per menuArr element, in array order. When reading an element
		 * throws, the error is logged and the object is still added, so the list length equals
		 * menuArr's length. menuArr must be non-null.
		 */
		public ArrayList<SideMenuObject> initSideMenuList(){
			
			ArrayList<SideMenuObject> list = new ArrayList<SideMenuObject>();
			for (int i = 0; i < this.menuArr.length(); i++) {

				SideMenuObject menuObj = new SideMenuObject();
				try {
					menuObj.jsonToSideMenuObject(this.menuArr.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				list.add(menuObj);
			}

			return list;
		}
	}



	/**
	 * Typed view of the GDparametersArr map, filled entirely in its constructor.
	 */
	public class GdParameters{

		int FirstScreenLayout;
		int layoutMovieGrid;
		int folderScreenLayoutGrid;
		int layoutNotMovieNotChapter;
		int layoutSeason;
		int layoutChapterFromSeasons;
		int layoutChapterFromSeason;
		int max_device_connected_num;
		/**
		 * Filled from the key tvguide_poster_url, which is spelled differently from this field.
		 */
		String tvguide_oster_url;
		int loginFailTimes;
		String PlayP1;
		String PlayP2;
		String PlayP3;
		String PlayPromotionSmall;
		String PlayPromotionLarge;
		String PlayPromotionPC;
		String domain;
		String nodeId;
		String unixTime;
		String cdrUrl;
		String mediaServer;
		String metadataIdString;
		MetadataIds metadataIds;
		String facebookURL;
		String youTubeURL;
		int openSessionTimerAtMin ;
		/**
		 * Filled from the nagradomain key, and dorsafenTimeoutInterval from keepAliveInterval.
		 */
		String dorsafenURL;
		String unixTimeHoursChannel;
		String clientID;
		double dorsafenTimeoutInterval;
		/**
		 * Final, so the constructor must assign it exactly once on every path.
		 */
		private final int metadataRetrievalInterval;
		
		
		private String titleSort;
		private String descendingSort;
		private String defaultSort;
		private String sortKey;
		/**
		 * Changed only for the "next" flavor.
		 */
		boolean shouldShowLinear = false;
		
		int linupHoursInterval;
		String adsPackageName;
		int channelList;	
		int programList;
		int current_program;
		String zapNumber;
		String btv_cur_start_event;
		int btvUniverseId;
		String epg_poster_url;
		int daylight_savings_offset ;
		/**
		 * This and the download settings below are read only when the flavor is not "tricom".
		 */
		boolean shouldClearCache = false;
		int downloadProgressRotationDelayMilisec ;
		int downloadProgressRotationSpeedMilsec ;
		String finishedDownloadStrokeColor ;		
		/**
		 * Stays 15 for "tricom", since the value is read only for other flavors.
		 */
		int minDownloadPercentageValForPlaying = 15; //Default Min Value.
		/**
		 * Overwritten only for the "play" flavor.
		 */
		int advertiseDelayInSec = 0; //Default Delay Value.
		


		public String getTitleSort()
		{
			return titleSort;
		}

		public void setTitleSort(String titleSort)
		{
			this.titleSort = titleSort;
		}

		public String getDescendingSort() {
			return descendingSort;
		}

		public void setDescendingSort(String descendingSort) {
			this.descendingSort = descendingSort;
		}

		public String getDefaultSort() {
			return defaultSort;
		}

		public void setDefaultSort(String defaultSort) {
			this.defaultSort = defaultSort;
		}

		public String getSortKey() {
			return sortKey;
		}

		public void setSortKey(String sortKey) {
			this.sortKey = sortKey;
		}

		public boolean getShouldShowLinear() {
			return shouldShowLinear;
		}

		public void setShouldShowLinear(boolean shouldShowLinear) {
			this.shouldShowLinear = shouldShowLinear;
		}



		/**
		 * Reads its values from the shared instance's Data map, not from an argument, so
		 * getInstance().getData().getGdParametersArr() must be non-null and filled. Integer,
		 * Double and Boolean casts unbox, so each such key read without a check must be present
		 * with that exact type, or a NullPointerException or ClassCastException results. String
		 * keys may be absent and give null.
		 */
		public GdParameters() throws JSONException {

			Map<String, Object> gdParametersArr = GeneralDeclaration.getInstance().getData().getGdParametersArr();
			
			this.FirstScreenLayout = (Integer)gdParametersArr.get("screentypegroup_firstscreenlayout");
			this.layoutMovieGrid = (Integer)gdParametersArr.get("screentypegroup_assetscreenlayoutmoviegrid");
			this.folderScreenLayoutGrid = (Integer)gdParametersArr.get("screentypegroup_folderscreenlayoutgrid");
			this.layoutNotMovieNotChapter = (Integer)gdParametersArr.get("screentypegroup_assetscreenlayout_notmovieand_not_chapter");
			this.layoutSeason = (Integer)gdParametersArr.get("screentypegroup_folderscreenlayoutseason");
			this.layoutChapterFromSeasons = (Integer)gdParametersArr.get("screentypegroup_assetscreenlayoutchapterfromseasons");
			this.layoutChapterFromSeason = (Integer)gdParametersArr.get("screentypegroup_assetscreenlayoutchapterfromseason");
				
			this.max_device_connected_num = (Integer)gdParametersArr.get("max_device_connected_num");
			this.tvguide_oster_url = (String)gdParametersArr.get("tvguide_poster_url");
			this.loginFailTimes = (Integer)gdParametersArr.get("loginFailTimes");
			this.PlayP1 = (String)gdParametersArr.get("PlayP1");
			this.PlayP2 = (String)gdParametersArr.get("PlayP2");
			this.PlayP3 = (String)gdParametersArr.get("PlayP3");
			
			this.PlayPromotionSmall = (String)gdParametersArr.get("PlayPromotionSmall");
			this.PlayPromotionLarge = (String)gdParametersArr.get("PlayPromotionLarge");
			this.PlayPromotionPC = (String)gdParametersArr.get("PlayPromotionPC");
			
			this.domain= (String)gdParametersArr.get("domain");
			this.nodeId= (String)gdParametersArr.get("nodeid");
			this.unixTime= (String)gdParametersArr.get("unixtime");
			this.cdrUrl= (String)gdParametersArr.get("cdrurl");
			this.mediaServer= (String)gdParametersArr.get("media_server");
			
			// Backslashes are removed before parsing, so escaped quotes like \" become plain
			// quotes. metadataid must be present, or replace is called on null.
			this.metadataIdString= (String)gdParametersArr.get("metadataid");
			this.metadataIdString = this.metadataIdString.replace("\\", "");
				
			// Must run after the cleanup above; any JSONException it raises propagates out of the
			// constructor.
			parseMetadataId();
			this.facebookURL= (String)gdParametersArr.get("FacebookURL");
			this.youTubeURL = (String)gdParametersArr.get("YouTubeURL");
			this.openSessionTimerAtMin = (Integer)gdParametersArr.get("openSessionTimerAtMin");
			this.dorsafenURL = (String)gdParametersArr.get("nagradomain");
			this.unixTimeHoursChannel= (String)gdParametersArr.get("UnixTimeHoursChannel");
			this.clientID= (String)gdParametersArr.get("clientid");
			// Requires the stored value to be a Double, which is then unboxed.
			this.dorsafenTimeoutInterval=(double)(Double)gdParametersArr.get("keepAliveInterval");
			this.metadataRetrievalInterval=(int)(Integer)gdParametersArr.get("metadataRetrievalInterval");
			
			
			if (gdParametersArr.containsKey("isTitleSort")) {
				this.titleSort=(String)gdParametersArr.get("isTitleSort");	
			}
			if (gdParametersArr.containsKey("isDesc")) {
				this.descendingSort=(String)gdParametersArr.get("isDesc");	
			}
			if (gdParametersArr.containsKey("defaultsort")) {
				this.defaultSort=(String) gdParametersArr.get("defaultsort");	
			}
			
			if (gdParametersArr.containsKey("sortKey")) {
				this.sortKey=(String) gdParametersArr.get("sortKey");	
			}
			
			
			// Flavor branches: "next" reads the lineup interval, ShouldShowLinear and the ads
			// package. "play" reads the ads package and the splash delay. Every flavor except
			// "play" reads the channel and EPG keys, and every flavor except "tricom" reads the
			// download settings.
			if (GeneralDeclaration.this.flavorName.equals("next")){
				this.linupHoursInterval= (Integer) gdParametersArr.get("linup_hours_interval");
			}
			
			if (GeneralDeclaration.this.flavorName.equals("next")|| GeneralDeclaration.this.flavorName.equals("play")){
				this.adsPackageName= (String) gdParametersArr.get("ads_package");
			}
			
			if (GeneralDeclaration.this.flavorName.equals("next")){
				this.shouldShowLinear = (Boolean)gdParametersArr.get("ShouldShowLinear");
			}
			
			if (!GeneralDeclaration.this.flavorName.equals("play")){
		
				this.channelList = (Integer)gdParametersArr.get("channel_list");	
				this.programList = (Integer)gdParametersArr.get("program_Grid");
				this.current_program = (Integer) gdParametersArr.get("event_List");	
				
				this.zapNumber =(String)gdParametersArr.get("zapnumber");	
				this.btv_cur_start_event =(String)gdParametersArr.get("BTV_cur_start_event");	
				this.btvUniverseId = (Integer)gdParametersArr.get("BTV_universe");	
				this.epg_poster_url = (String)gdParametersArr.get("EPG_Poster_URL");				
				this.daylight_savings_offset = (Integer)gdParametersArr.get("daylight_savings_offset");	
				
			}else{
				// Defaults to 0 when the key is absent.
				this.advertiseDelayInSec = gdParametersArr.get("splashAD_delay_sec")!=null ? ((Integer)gdParametersArr.get("splashAD_delay_sec")) : 0;								
			}
			
			if (!GeneralDeclaration.this.flavorName.equals("tricom")){
				this.shouldClearCache = (Boolean) gdParametersArr.get("shouldClearCache");	
				this.minDownloadPercentageValForPlaying = (Integer) gdParametersArr.get("MinDownloadPercentageValForPlaying");	
				this.downloadProgressRotationDelayMilisec = (Integer) gdParametersArr.get(Constants.DownloadProgressRotationDelayMilsec);
				this.downloadProgressRotationSpeedMilsec = (Integer) gdParametersArr.get(Constants.DownloadProgressRotationSpeedMilsec);
				// Prefixes "#" to the stored text, so "FF8800" becomes "#FF8800"; an absent key
				// gives the text "#null".
				this.finishedDownloadStrokeColor = "#"+(String) gdParametersArr.get(Constants.FinishedDownloadStrokeColor);
			}
		}
		
		public int getAdvertiseDelayInSec() {
			return advertiseDelayInSec;
		}


		public int getDownloadProgressRotationDelayMilisec() {
			return downloadProgressRotationDelayMilisec;
		}

		public int getDownloadProgressRotationSpeedMilsec() {
			return downloadProgressRotationSpeedMilsec;
		}

		public String getFinishedDownloadStrokeColor() {
			return finishedDownloadStrokeColor;
		}



		/**
		 * Parses metadataIdString as an object, reads its metadataid member as text and parses
		 * that text again as an array of objects. Each element may set promotion; independently,
		 * it sets at most one of node, editorials, vl or btv, checked in that order. A later
		 * element overwrites an array set by an earlier one.
		 */
		private void parseMetadataId() throws JSONException{
			
			// Throws JSONException if the cleaned text is not a JSON object.
			JSONObject  jsonobject= new JSONObject(this.metadataIdString);
			String metaData = jsonobject.getString("metadataid");

			JSONArray jb = new JSONArray(metaData);
			ArrayList<JSONObject> jsonObjArr = new ArrayList <JSONObject>();
			for (int i = 0, size = jb.length(); i < size; i++)
			{
				JSONObject objectInArray = jb.getJSONObject(i);
				jsonObjArr.add(objectInArray);
			}
			
			metadataIds = new MetadataIds();
			for(int i =0; i< jsonObjArr.size() ; i++){
				
				if(jsonObjArr.get(i).has("promotion")){
					// Strips brackets and double quotes, then splits on commas: the text
					// ["12","34"] becomes 12,34 and then {"12", "34"}. An id containing a comma
					// would be split into two entries.
					String cleansePromotionData  = jsonObjArr.get(i).getString("promotion").replace("[", "").replace("]", "").replace("\"", "");
					this.metadataIds.setPromotion(cleansePromotionData.split(","));
				}
				// Because of the else chain, an element that has node ignores any editorials, vl
				// or btv in the same element.
				if(jsonObjArr.get(i).has("node")){
					String cleanseNodeData  = jsonObjArr.get(i).getString("node").replace("[", "").replace("]", "").replace("\"", "");
					this.metadataIds.setNode(cleanseNodeData.split(","));
				}else{
					if(jsonObjArr.get(i).has("editorials")){
						String cleanseEditorialsData  = jsonObjArr.get(i).getString("editorials").replace("[", "").replace("]", "").replace("\"", "");
						this.metadataIds.setEditorials(cleanseEditorialsData.split(","));
					}else{

						if(jsonObjArr.get(i).has("vl")){
							String cleanseVLData  = jsonObjArr.get(i).getString("vl").replace("[", "").replace("]", "").replace("\"", "");
							this.metadataIds.setVirtualLink(cleanseVLData.split(","));
						}else if(jsonObjArr.get(i).has("btv")){
							String cleanseBtvData  = jsonObjArr.get(i).getString("btv").replace("[", "").replace("]", "").replace("\"", "");
							this.metadataIds.setBtv(cleanseBtvData.split(","));
						}
					}
				}
			}
	
		}


		public int getFirstScreenLayout() {
			return FirstScreenLayout;
		}



		public int getLayoutMovieGrid() {
			return layoutMovieGrid;
		}



		public int getFolderScreenLayoutGrid() {
			return folderScreenLayoutGrid;
		}



		public int getLayoutNotMovieNotChapter() {
			return layoutNotMovieNotChapter;
		}



		public int getLayoutSeason() {
			return layoutSeason;
		}



		public int getLayoutChapterFromSeasons() {
			return layoutChapterFromSeasons;
		}



		public int getLayoutChapterFromSeason() {
			return layoutChapterFromSeason;
		}



		public int getMax_device_connected_num() {
			return max_device_connected_num;
		}



		public String getTvguide_oster_url() {
			return tvguide_oster_url;
		}



		public int getLoginFailTimes() {
			return loginFailTimes;
		}



		public String getPlayP1() {
			return PlayP1;
		}



		public String getPlayP2() {
			return PlayP2;
		}



		public String getPlayP3() {
			return PlayP3;
		}



		public String getPlayPromotionSmall() {
			return PlayPromotionSmall;
		}



		public String getPlayPromotionLarge() {
			return PlayPromotionLarge;
		}



		public String getPlayPromotionPC() {
			return PlayPromotionPC;
		}



		public String getDomain() {
			return domain;
		}



		public String getNodeId() {
			return nodeId;
		}

		public String getZapNumber() {
			return zapNumber;
		}

		public void setZapNumber(String zapNumber) {
			this.zapNumber = zapNumber;
		}

		public String getUnixTime() {
			return unixTime;
		}



		public String getCdrUrl() {
			return cdrUrl;
		}



		public String getMediaServer() {
			return mediaServer;
		}



		public String getMetadataIdString() {
			return metadataIdString;
		}



		public MetadataIds getMetadataIds() {
			return metadataIds;
		}



		public String getFacebookURL() {
			return facebookURL;
		}



		public void setFacebookURL(String facebookURL) {
			this.facebookURL = facebookURL;
		}



		public String getYouTubeURL() {
			return youTubeURL;
		}



		public void setYouTubeURL(String youTubeURL) {
			this.youTubeURL = youTubeURL;
		}



		public int getOpenSessionTimerAtMin() {
			return openSessionTimerAtMin;
		}



		public void setOpenSessionTimerAtMin(int openSessionTimerAtMin) {
			this.openSessionTimerAtMin = openSessionTimerAtMin;
		}



		public String getDorsafenURL() {
			return dorsafenURL;
		}



		public void setDorsafenURL(String dorsafenURL) {
			this.dorsafenURL = dorsafenURL;
		}



		public int getChannelList() {
			return channelList;
		}



		public void setChannelList(int channelList) {
			this.channelList = channelList;
		}



		public int getProgramList() {
			return programList;
		}



		public void setProgramList(int programList) {
			this.programList = programList;
		}



		public int getCurrent_program() {
			return current_program;
		}



		public void setCurrent_program(int current_program) {
			this.current_program = current_program;
		}





		public String getUnixTimeHoursChannel() {
			return unixTimeHoursChannel;
		}



		public void setUnixTimeHoursChannel(String unixTimeHoursChannel) {
			this.unixTimeHoursChannel = unixTimeHoursChannel;
		}



		public String getClientID() {
			return clientID;
		}



		public void setClientID(String clientID) {
			this.clientID = clientID;
		}



		public String getBtv_cur_start_event() {
			return btv_cur_start_event;
		}



		public void setBtv_cur_start_event(String btv_cur_start_event) {
			this.btv_cur_start_event = btv_cur_start_event;
		}



		/**
		 * Returns the number as text, so 7 becomes "7". It stays "0" for the "play" flavor, where
		 * the key is never read.
		 */
		public String getBtvUniverseId() {
			return String.valueOf(btvUniverseId);
		}



		public void setBtvUniverseId(int btvUniverseId) {
			this.btvUniverseId = btvUniverseId;
		}



		public String getEpg_poster_url() {
			return epg_poster_url;
		}



		public void setEpg_poster_url(String epg_poster_url) {
			this.epg_poster_url = epg_poster_url;
		}



		public int getDaylight_savings_offset() {
			return daylight_savings_offset;
		}



		public void setDaylight_savings_offset(int daylight_savings_offset) {
			this.daylight_savings_offset = daylight_savings_offset;
		}

		public boolean isShouldClearCache() {
			return shouldClearCache;
		}

		public void setShouldClearCache(boolean shouldClearCache) {
			this.shouldClearCache = shouldClearCache;
		}

		/**
		 * The stored int is widened to double.
		 */
		public double getMetadataRetrievalInterval() {
			return metadataRetrievalInterval;
		}

		public double getDorsafenTimeoutInterval() {
			return dorsafenTimeoutInterval;
		}



		public String getAdsPackageName() {
			return adsPackageName;
		}



		public void setAdsPackageName(String adsPackageName) {
			this.adsPackageName = adsPackageName;
		}



		public int getLinupHoursInterval() {
			return linupHoursInterval;
		}



		public void setLinupHoursInterval(int linupHoursInterval) {
			this.linupHoursInterval = linupHoursInterval;
		}

		public int getMinDownloadPercentageValForPlaying() {
			return minDownloadPercentageValForPlaying;
		}

		public void setMinDownloadPercentageValForPlaying(int minDownloadPercentageValForPlaying) {
			this.minDownloadPercentageValForPlaying = minDownloadPercentageValForPlaying;
		}



		/**
		 * Holds the id lists filled by parseMetadataId; any list not found in the data stays null.
		 */
		public class MetadataIds{
						
			private String [] promotion;
			private String [] editorials;
			private String [] node;
			private String [] virtualLink;
			private String [] btv;

			public void setVirtualLink(String [] virtualLink) {
				this.virtualLink = virtualLink;
			}

			public String[] getPromotion() {
				return promotion;
			}
			public void setPromotion(String[] promotion) {
				this.promotion = promotion;
			}
			public String[] getEditorials() {
				return editorials;
			}
			public void setEditorials(String[] editorials) {
				this.editorials = editorials;
			}
			public String[] getNode() {
				return node;
			}
			public void setNode(String[] node) {
				this.node = node;
			}
			public String[] getVirtualLink() {
				return virtualLink;
			}
			public String[] getBtv() {
				return btv;
			}
			public void setBtv(String[] btv) {
				this.btv = btv;
			}

		}

	}


	public class Language{

		private String active;	
		private String id;	
		private String title;
		private String description;
		private String direction;

		public String getActive() {
			return active;
		}
		public void setActive(String active) {
			this.active = active;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public String getDirection() {
			return direction;
		}
		public void setDirection(String direction) {
			this.direction = direction;
		}
		/**
		 * Reads only the keys that are present. A value getString cannot read aborts the remaining
		 * keys, and the error is only logged.
		 */
		public void parcelJSONObject(JSONObject languagesArrJSONObj){
			try {
				if(languagesArrJSONObj.has("active")){
					this.active = languagesArrJSONObj.getString("active");
				}

				if(languagesArrJSONObj.has("id")){
					this.id = languagesArrJSONObj.getString("id");
				}
				if(languagesArrJSONObj.has("title")){
					this.title = languagesArrJSONObj.getString("title");
				}
				if(languagesArrJSONObj.has("description")){
					this.description = languagesArrJSONObj.getString("description");
				}
				if(languagesArrJSONObj.has("direction")){
					this.direction = languagesArrJSONObj.getString("direction");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public class Cached{

	}

	public class MethodDetails {

		private String id;
		private String methodName;
		private String methodId;

		public MethodDetails()
		{

		}

		public MethodDetails(String id,String methodName,String methodId)
		{
			this.id=id;
			this.methodName=methodName;
			this.methodId=methodId;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getMethodName() {
			return methodName;
		}

		public void setMethodName(String methodName) {
			this.methodName = methodName;
		}

		public String getMethodId() {
			return methodId;
		}

		public void setMethodId(String methodId) {
			this.methodId = methodId;
		}



		/**
		 * Parses the text as a JSON object and copies id, MethodID and MethodName when present.
		 * Returns false when parsing or a read fails; fields copied before the failure keep their
		 * new values.
		 */
		public boolean parcleJSONObject(String response){

			JSONObject methodsArrJSONObj;
			try {
				methodsArrJSONObj = new JSONObject(response);
				if(methodsArrJSONObj.has("id")){
					this.id = methodsArrJSONObj.getString("id");
				}
				if(methodsArrJSONObj.has("MethodID")){
					this.methodId = methodsArrJSONObj.getString("MethodID");
				}
				if(methodsArrJSONObj.has("MethodName")){
					this.methodName = methodsArrJSONObj.getString("MethodName");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

	}


	/**
	 * Plain holder; nothing here fills it from JSON.
	 */
	public class DynamicMenuArr{
		private String id;
		private String title;
		private ArrayList<ItemsArr> itemsArr;
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public ArrayList<ItemsArr> getItemsArr() {
			return itemsArr;
		}
		public void setItemsArr(ArrayList<ItemsArr> itemsArr) {
			this.itemsArr = itemsArr;
		}


		
	}

	/**
	 * The getters and setters expose the underscore fields under camel-case names.
	 */
	public class ItemsArr{
		private String title;
		private String application_path;
		private int order_num;
		
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getApplicationPath() {
			return application_path;
		}
		public void setApplicationPath(String application_path) {
			this.application_path = application_path;
		}
		public int getOrderNum() {
			return order_num;
		}
		public void setOrderNum(int order_num) {
			this.order_num = order_num;
		}
	}

	
	/**
	 * Returns an empty map when given the JSONObject.NULL sentinel; otherwise returns the full
	 * recursive conversion from toMap.
	 */
	public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
		Map<String, Object> retMap = new HashMap<String, Object>();

		if(json != JSONObject.NULL) {
			retMap = toMap(json);
		}
		return retMap;
	}


	/**
	 * Converts each member recursively: nested arrays become lists through toList, nested objects
	 * become maps, and other values are stored unchanged. Example: {"a":[1,{"b":2}]} becomes
	 * {a=[1, {b=2}]}.
	 */
	public static Map<String, Object> toMap(JSONObject object) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();

		Iterator keysItr = object.keys();
		while(keysItr.hasNext()) {
			String key = (String) keysItr.next();
			Object value = object.get(key);

			if(value instanceof JSONArray) {
				value = toList((JSONArray) value);
			}

			else if(value instanceof JSONObject) {
				value = toMap((JSONObject) value);
			}
			map.put(key, value);
		}
		return map;
	}


	/**
	 * Mirrors toMap for arrays and keeps element order, so [[1],{"c":3}] becomes [[1], {c=3}].
	 */
	public static List<Object> toList(JSONArray array) throws JSONException {
		List<Object> list = new ArrayList<Object>();
		for(int i = 0; i < array.length(); i++) {
			Object value = array.get(i);
			if(value instanceof JSONArray) {
				value = toList((JSONArray) value);
			}
			else if(value instanceof JSONObject) {
				value = toMap((JSONObject) value);
			}
			list.add(value);
		}
		return list;
	}

	
}
