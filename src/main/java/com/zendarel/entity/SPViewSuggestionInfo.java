/*
 * Carries one suggestion row as immutable values. The constructor assigns every field and the
 * getters only read them back. The picture is kept twice, as a ready Bitmap and as ProfileImgUrl,
 * and neither is derived from the other here.
 */
package com.zendarel.entity;

import android.graphics.Bitmap;

/**
 * One weekly comment of a service provider in the suggestion list.
 */
public class SPViewSuggestionInfo {

	private Bitmap Bitmap;
	private String ProfileImgUrl;
	private String SPName;
	private String TxDate;
	private String CommentDate;
	private String Comment;
	private String Abstract;
	private String Phone;
	private int CommentId;
	/**
	 * IsNews, IsQA and NeedFeed are kept as the raw Strings given. Nothing here parses or checks
	 * them, so callers must compare the text themselves.
	 */
	private String IsNews;
	private String IsQA;
	private String NeedFeed;

	/**
	 * Eight String parameters come before CommentId and three more after it. A swapped pair
	 * compiles silently, so callers must keep this exact order.
	 */
	public SPViewSuggestionInfo(Bitmap bitmap, String ProfileImgUrl, String SPName, String TxDate,
			String CommentDate, String Comment, String Abstract, String Phone, int CommentId,
			String IsNews, String isQA, String NeedFeed) {
		this.Bitmap = bitmap;
		this.ProfileImgUrl = ProfileImgUrl;
		this.SPName = SPName;
		this.TxDate = TxDate;
		this.CommentDate = CommentDate;
		this.Comment = Comment;
		this.Abstract = Abstract;
		this.Phone = Phone;
		this.CommentId = CommentId;
		this.IsNews = IsNews;
		this.IsQA = isQA;
		this.NeedFeed = NeedFeed;
	}

	public Bitmap getBitmap() {
		return Bitmap;
	}

	public String getProfileImgUrl() {
		return ProfileImgUrl;
	}

	public String getSPName() {
		return SPName;
	}

	public String getTxDate() {
		return TxDate;
	}

	public String getCommentDate() {
		return CommentDate;
	}

	public String getComment() {
		return Comment;
	}

	public String getAbstract() {
		return Abstract;
	}

	public String getPhone() {
		return Phone;
	}

	public int getCommentId() {
		return CommentId;
	}

	public String getIsNews() {
		return IsNews;
	}

	public String getIsQA() {
		return IsQA;
	}

	public String getNeedFeed() {
		return NeedFeed;
	}
}
