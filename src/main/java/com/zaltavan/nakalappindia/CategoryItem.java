/*
 * Holds a category's title, search string and image name as public fields.
 */
package com.zaltavan.nakalappindia;

public class CategoryItem {

	public String cTitle;
	public String cSearch;
	public String cImageName;
	
	public CategoryItem(String cT, String cS, String cI)
	{
		cTitle = cT;
		cSearch = cS;
		cImageName = cI;
	}
}
