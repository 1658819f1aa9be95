package com.facebook.model;

import java.util.Map;

/**
 * Stand-in for the Facebook SDK's Graph user: the fields a request asked for.
 */
public class GraphUser
{
	private final Map<String, Object> mFields;

	public GraphUser(Map<String, Object> fields)
	{
		mFields = fields;
	}

	public String getId()
	{
		return (String) mFields.get("id");
	}

	public String getName()
	{
		return (String) mFields.get("name");
	}

	public Object getProperty(String propertyName)
	{
		return mFields.get(propertyName);
	}
}
