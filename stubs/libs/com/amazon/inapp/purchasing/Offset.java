package com.amazon.inapp.purchasing;

/**
 * Stand-in for the Amazon in-app purchasing SDK's position in the purchase history.
 */
public enum Offset
{
	BEGINNING
}
