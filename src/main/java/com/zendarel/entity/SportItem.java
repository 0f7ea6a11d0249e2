/*
 * Describes one sport activity within a category (id, display name, class id, coefficient, image
 * name, order) and resolves its id to a localized label. itemID and nameR are parallel static
 * tables of 74 entries each. getRealItemName scans the first table and uses the matching position
 * to pick a string resource from the second.
 */
package com.zendarel.entity;

import android.content.Context;

import tw.com.wgh3h_SEE.R;

public class SportItem 
{

	int _sportItemId;
	String _itemId;
	String _itemName;
	/**
	 * Stored as an int, whereas SportClass keeps its ids as Strings.
	 */
	int _classId;
	float _coefficient;
	String _itemImg;
	int _itemOrder;
	/**
	 * Does not set _sportItemId, which stays 0 until setSportItemId is called.
	 */
	public SportItem(String itemid,String itemname,int classid,float coefficient,String itemimg,int itemorder)
	{
		
		this._itemId=itemid;
		this._itemName=itemname;
		this._classId=classid;
		this._coefficient=coefficient;
		this._itemImg=itemimg;
		this._itemOrder=itemorder;
		
	}
	public int getSportItemId() {
		return _sportItemId;
	}
	public void setSportItemId(int sportitemid) {
		this._sportItemId = sportitemid;
	}
	public String getItemId() {
		return _itemId;
	}
	public void setItemId(String itemid) {
		this._itemId = itemid;
	}
	public String getItemName() {
		return _itemName;
	}
	public void setItemName(String itemname) {
		this._itemName = itemname;
	}
	public int getClassId() {
		return _classId;
	}
	public void setClassId(int classid) {
		this._classId = classid;
	}
	public float getCoefficient() {
		return _coefficient;
	}
	public void setCoefficient(float coefficient) {
		this._coefficient = coefficient;
	}
	public String getItemImg() {
		return _itemImg;
	}
	public void setItemImg(String itemimg) {
		this._itemImg = itemimg;
	}
	public int getItemOrder() {
		return _itemOrder;
	}
	public void setItemOrder(int itemorder) {
		this._itemOrder = itemorder;
	}
	/**
	 * Position i here pairs with nameR[i], and several ids share a label. "416" (index 4) and
	 * "414" (index 15) both map to R.string.high_pressure_dance, and "417" and "415" both map to
	 * R.string.aerobics. The last three ids, "419", "420" and "2019", map to stepmeter, smart_band
	 * and sleep.
	 */
	public static String itemID[] = {"306","321","331","404","416","417","341","332","322"
									,"307","357","310","301","342","412","414","415","343","302","311","323","324"
									,"333","304","305","358","344","345","351","409","359","360","334","410","326"
									,"387","346","347","388","352","361","362","320","389","348","393","394","328"
									,"349","390","363","364","325","391","330","413","392","365","377","355","356"
									,"378","379","397","399","380","381","382","383","384","385","419","420","2019"};
	/**
	 * Must keep the same length and order as itemID, because the lookup indexes this array with a
	 * position found in itemID. A shorter table throws, and a reordered one shows wrong names.
	 */
	public static int nameR[] = {R.string.push_up,R.string.basketball
		 ,R.string.walk,R.string.home_work
		 ,R.string.high_pressure_dance,R.string.aerobics
		 ,R.string.freestyle,R.string.walk_fast
		 ,R.string.baseball,R.string.sit_up
		 ,R.string.yoga,R.string.dancing
		 ,R.string.stairs,R.string.breaststroke
		 ,R.string.jog,R.string.high_pressure_dance
		 ,R.string.aerobics,R.string.butterfly
		 ,R.string.cross_country_jog,R.string.folk_dance
		 ,R.string.billiards,R.string.golf
		 ,R.string.stretch,R.string.jump_rope
		 ,R.string.hiking,R.string.water_oxygen
		 ,R.string.backstroke,R.string.doggy_paddle
		 ,R.string.mountain_climbing,R.string.fix_bike
		 ,R.string.climb_stair_machine,R.string.elliptical
		 ,R.string.bike,R.string.pull_up
		 ,R.string.badminton,R.string.yuan_chi_dance
		 ,R.string.surf,R.string.diving
		 ,R.string.taijiquan,R.string.rock_climbing
		 ,R.string.row_machine,R.string.muscle_dance
		 ,R.string.tennis,R.string.qigong
		 ,R.string.snorkel,R.string.skate_board
		 ,R.string.frisbee,R.string.table_tennis
		 ,R.string.water_skiing,R.string.wai_tan
		 ,R.string.circular_trainng,R.string.weight_training
		 ,R.string.volley_ball,R.string.eight_pieces_brocade
		 ,R.string.glidewheel,R.string.soccer
		 ,R.string.ice_skating,R.string.barbell
		 ,R.string.bowling,R.string.skiing
		 ,R.string.sled,R.string.dodge_ball
		 ,R.string.boat_ball,R.string.horse_riding
		 ,R.string.hang_gliding,R.string.squash_rackets
		 ,R.string.handball,R.string.squash
		 ,R.string.croquet,R.string.waterball
		 ,R.string.woodball,R.string.stepmeter
		 ,R.string.smart_band,R.string.sleep};
	// Unknown item ids fall back to the first entry
	public String getRealItemName(Context ctx)
	{
		int index=0;
		// Stops at the first match, so a repeated id would always resolve to its earliest
		// position. A null _itemId throws before any comparison.
		for(int i=0; i<itemID.length;i++)
		{
			if(_itemId.equals(itemID[i]))
			{
				index=i;
				break;
			}
		}
		return ctx.getResources().getString(nameR[index]);
	}
	
	
}
