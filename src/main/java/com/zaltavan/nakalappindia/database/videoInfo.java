/*
 * Carries one video record, holding its owner's id and name, a server-side id, and local video and
 * thumbnail paths. Android can pass it between components as a Parcel. writeToParcel and the
 * private Parcel constructor must handle the fields in the same order. CREATOR is what the
 * framework calls to rebuild instances.
 */
package com.zaltavan.nakalappindia.database;

import android.os.Parcel;
import android.os.Parcelable;

public class videoInfo implements Parcelable
{
	public String                 userId; 
	public String                 userName; 
	public int                    serverDbId;
	public String                 videoPath; 
	public String                 thumbnailPath; 
	
	
	/**
	 * Rows whose server id is left at this default 0 are skipped by
	 * videoInfoProvider.getTenVideoFiles.
	 */
	public videoInfo()
	{
		userId = "";
		userName = "";
		serverDbId = 0;
		videoPath = "";
		thumbnailPath = "";
	}

	/**
	 * Read order string, string, int, string, string must mirror writeToParcel exactly, or the
	 * fields get swapped or misread.
	 */
	private videoInfo(Parcel in)
	{
		userId = in.readString();
		userName = in.readString();
		serverDbId = in.readInt();
		videoPath = in.readString();
		thumbnailPath = in.readString();

	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(userId); 
		out.writeString(userName);  
		out.writeInt(serverDbId); 
		out.writeString(videoPath);  
		out.writeString(thumbnailPath);  

	}

	public static final Parcelable.Creator<videoInfo> CREATOR = new Parcelable.Creator<videoInfo>()
	{
		public videoInfo createFromParcel(Parcel in)
		{
			return new videoInfo(in);
		}
		public videoInfo[] newArray(int size)
		{
			return new videoInfo[size];
		}
	};

}
