package com.view;

/**
 * One page of a picture pager (MyViewPagerAdvert2): the picture's address and the caption shown
 * under it ("" or "#" shows none).
 */
public class Advert
{
	public String showpic;
	public String advert_desc;
}
