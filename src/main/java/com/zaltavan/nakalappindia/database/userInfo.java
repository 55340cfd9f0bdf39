/*
 * Holds one user's id, gender and name, fixed by the constructor and read back through getters;
 * FacebookLogin passes an empty gender.
 */
package com.zaltavan.nakalappindia.database;

/**
 * The signed-in user, as FacebookLogin stores it in USER_INFO_TABLE.
 */
public class userInfo
{
	private String userId;
	private String gender;
	private String userName;

	public userInfo(String userId, String gender, String userName)
	{
		this.userId = userId;
		this.gender = gender;
		this.userName = userName;
	}

	public String getUserId()
	{
		return userId;
	}

	public String getGender()
	{
		return gender;
	}

	public String getUserName()
	{
		return userName;
	}
}
