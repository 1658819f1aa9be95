package com.amazon.inapp.purchasing;

import java.util.Map;

/**
 * Stand-in for the Amazon in-app purchasing SDK's answer to an item data request.
 */
public class ItemDataResponse
{
	private final Map<String, Item> mItemData;

	ItemDataResponse(Map<String, Item> itemData)
	{
		mItemData = itemData;
	}

	public Map<String, Item> getItemData()
	{
		return mItemData;
	}
}
