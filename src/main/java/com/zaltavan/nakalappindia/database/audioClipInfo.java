/*
 * Holds one audio clip row as plain fields and carries it between components as a Parcelable. The
 * provider fills an instance column by column through the setters when reading, and reads it back
 * through the getters when inserting. setAudioClipInfoServerParams fills the server-supplied
 * fields in one call. writeToParcel and the private Parcel constructor form a pair that write and
 * read the same nineteen fields in the same order, and CREATOR is the entry Android uses to reach
 * that constructor.
 */
package com.zaltavan.nakalappindia.database;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * POJO used to store info about  Audio Clip in db
 */
public class audioClipInfo implements Parcelable {

    /**
     * Row id from the table's _id column; it is not written on insert, and getClipInfoList uses it
     * to compute where a page starts.
     */
    private int ID;
    private String name;
    private String title;
    private String language; 
    private String category;
    private String tableName;
    private String path;
    /**
     * Stored in the ISLOCAL column as an int; setAudioClipInfoServerParams leaves it unchanged.
     */
    private int isLocal;
    private String utcTimeStamp;
    private int likes;
    private String unUsed1;
    private int clip_id;
	private String server_id;
	private String user_id;
	private String user_name;
	private String clip_awaj;
	private String clip_tags;
	private String clip_created_at;
	/**
	 * Stored in LOCAL_PATH; rows whose value is empty or NULL are left out of the provider's
	 * getTenAudioFiles.
	 */
	private String local_path;

    /**
     * Every string starts as "" and every int as 0, so a fresh instance never returns null from
     * its getters; only setters or Parcel data can put a null in.
     */
    public audioClipInfo(){
    	this.ID = 0;
    	this.name = "";
        this.title ="";
    	this.language = "";
    	this.category = "";
    	this.tableName =  "";
    	this.path =  "";
    	this.isLocal =  0;
    	this.utcTimeStamp = "";
    	this.likes = 0;
    	this.unUsed1 = "";
        this.clip_id = 0;
		this.server_id = "";
		this.user_id = "";
		this.user_name = "";
		this.clip_awaj = "";
		this.clip_tags = "";
		this.clip_created_at = "";
		this.local_path = "";
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so adding, removing or reordering a field in one method without the other shifts
     * every later value.
     */
    private audioClipInfo(Parcel in) {
        this.ID = in.readInt();
    	this.name = in.readString();
        this.title = in.readString();
    	this.language = in.readString();
    	this.category = in.readString();
    	this.tableName = in.readString();
    	this.path = in.readString();
    	this.isLocal = in.readInt();
    	this.utcTimeStamp = in.readString();
    	this.likes = in.readInt();
    	this.unUsed1 = in.readString();
        this.clip_id = in.readInt();
		this.server_id = in.readString();
		this.user_id = in.readString();
		this.user_name = in.readString();
		this.clip_awaj = in.readString();
		this.clip_tags = in.readString();
		this.clip_created_at = in.readString();
		this.local_path = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the flattened object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    	out.writeInt(ID);
		out.writeString(name);
		out.writeString(title);
		out.writeString(language);
		out.writeString(category);
		out.writeString(tableName);
		out.writeString(path);
		out.writeInt(isLocal);
		out.writeString(utcTimeStamp);
		out.writeInt(likes);
		out.writeString(unUsed1);
        out.writeInt(clip_id);
		out.writeString(server_id);
		out.writeString(user_id);
		out.writeString(user_name);
		out.writeString(clip_awaj);
		out.writeString(clip_tags);
		out.writeString(clip_created_at);
		out.writeString(local_path);
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild instances from a
     * Parcel, so the field name must stay as it is.
     */
    public static final Parcelable.Creator<audioClipInfo> CREATOR = new Parcelable.Creator<audioClipInfo>() {

        @Override
    	public audioClipInfo createFromParcel(Parcel in) {
            // Delegates to the private constructor, the only code here that reads a Parcel.
            return new audioClipInfo(in);
        }

        @Override
        public audioClipInfo[] newArray(int size) {
            // Returns an array of nulls of the given length, as Parcelable.Creator requires.
            return new audioClipInfo[size];
        }

    };

    /**
     * Set all values received from the server
     */
    public void setAudioClipInfoServerParams(int Clip_id,
                                             String Table_id,
                                             String Server_id,
                                             String User_id,
                                             String User_name,
                                             String Clip_name,
                                             String Clip_title,
                                             String Clip_awaj,
                                             String Clip_language,
                                             String Clip_path,
                                             String Clip_tags,
                                             int Clip_likes,
                                             String Clip_created_at,
                                             String local_path) {
        // Fourteen of the nineteen fields are set; ID, category, isLocal, utcTimeStamp and unUsed1
        // keep their earlier values. Table_id goes into tableName, Clip_name into name and
        // Clip_awaj into clip_awaj.
        this.clip_id = Clip_id;
        this.tableName = Table_id;
        this.server_id = Server_id;
        this.user_id = User_id;
        this.user_name = User_name;
        this.name = Clip_name;
        this.title = Clip_title;
        this.clip_awaj = Clip_awaj;
        this.language = Clip_language;
        this.path = Clip_path;
        this.clip_tags = Clip_tags;
        this.likes = Clip_likes;
        this.clip_created_at = Clip_created_at;
        this.local_path = local_path;
    }

    public int getID() {
        return ID;
    }

    /**
     * @param iD the iD to set
     */
    public void setID(int iD) {
        // Setting ID here does not reach the database, because addAudioClip leaves _id out of the
        // insert.
        ID = iD;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        // The name is the key the provider uses for duplicate checks, single-row lookups and local
        // path updates.
        this.name = name;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the language
     */
    public String getLanguage() {
        return language;
    }

    /**
     * @param language the language to set
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * @return the category
     */
    public String getCategory() {
        return category;
    }

    /**
     * @param category the category to set
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * @return the tableName
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * @param tableName the tableName to set
     */
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * @return the path
     */
    public String getPath() {
        return path;
    }

    /**
     * @param path the path to set
     */
    public void setPath(String path) {
        // path and local_path are separate columns, and updatePathForAudioClip in the provider
        // changes only LOCAL_PATH.
        this.path = path;
    }

    /**
     * @return the isLocal
     */
    public int getIsLocal() {
        return isLocal;
    }

    /**
     * @param isLocal the isLocal to set
     */
    public void setIsLocal(int isLocal) {
        this.isLocal = isLocal;
    }

    /**
     * @return the utcTimeStamp
     */
    public String getUtcTimeStamp() {
        return utcTimeStamp;
    }

    /**
     * @param utcTimeStamp the utcTimeStamp to set
     */
    public void setUtcTimeStamp(String utcTimeStamp) {
        this.utcTimeStamp = utcTimeStamp;
    }

    /**
     * @return the likes
     */
    public int getLikes() {
        return likes;
    }

    /**
     * @param likes the likes to set
     */
    public void setLikes(int likes) {
        this.likes = likes;
    }

    /**
     * @return the unUsed1
     */
    public String getUnUsed1() {
        return unUsed1;
    }

    /**
     * @param unUsed1 the unUsed1 to set
     */
    public void setUnUsed1(String unUsed1) {
        this.unUsed1 = unUsed1;
    }

    public int getClip_id() {
        return clip_id;
    }

    public void setClip_id(int clip_id) {
        this.clip_id = clip_id;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getClip_awaj() {
        return clip_awaj;
    }

    public void setClip_awaj(String clip_awaj) {
        this.clip_awaj = clip_awaj;
    }

    public String getClip_tags() {
        return clip_tags;
    }

    public void setClip_tags(String clip_tags) {
        this.clip_tags = clip_tags;
    }

    public String getClip_created_at() {
        return clip_created_at;
    }

    public void setClip_created_at(String clip_created_at) {
        this.clip_created_at = clip_created_at;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }
}
