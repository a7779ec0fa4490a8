/*
 * Serializable summary of one news item whose public string fields also have getters and setters.
 * Every field starts as an empty string. HomeAnnouncementItemBean's copying constructor reads ID,
 * Title and Pubtime from it.
 */
package com.welbevo.app.bean.home;

import java.io.Serializable;

public class HomeNewsBean implements Serializable {

	public String ID = "";// New ID
	public String PreView = "";// New PreView
	public String Pubtime = "";// New Pubtime
	public String Title = "";// New Title
	public String Type = "";// New Type

	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getPreView() {
		return PreView;
	}
	public void setPreView(String preView) {
		PreView = preView;
	}
	public String getPubtime() {
		return Pubtime;
	}
	public void setPubtime(String pubtime) {
		Pubtime = pubtime;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}



}
