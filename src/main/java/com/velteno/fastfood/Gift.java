/*
 * Holds a name, an image and an elapsed-time text; gifts sort by comparing the elapsed-time
 * strings as text, so "10" comes before "9".
 */
package com.velteno.fastfood;

public class Gift  implements Comparable<Gift>
{
    String mUserRealName;
    String mUserImage;
    String mElapsedTime;

	public int compareTo(Gift another_friend)
	{
		return mElapsedTime.compareTo(another_friend.mElapsedTime);
	}
	
	public Gift(String name, String image,String elapsed_time)
	{
		mUserRealName = name;
		mUserImage = image;
		mElapsedTime = elapsed_time;
	}

}
