/*
 * Serializable holder for one news item's detail strings, each with a plain getter and setter.
 * Every field starts as an empty string rather than null, so a freshly built object returns ""
 * from each getter until a setter runs. A setter may still store null, because no setter checks
 * its argument.
 */
package com.welbevo.app.bean.home;

import java.io.Serializable;

public class DetailBean implements Serializable{
	private String ID = "";
	private String NextNews = "";
	private String PreNews = "";
	private String Pubtime = "";
	private String Source = "";
	private String Text = "";
	private String Title = "";
	
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getNextNews() {
		return NextNews;
	}
	public void setNextNews(String nextNews) {
		NextNews = nextNews;
	}
	public String getPreNews() {
		return PreNews;
	}
	public void setPreNews(String preNews) {
		PreNews = preNews;
	}
	public String getPubtime() {
		return Pubtime;
	}
	public void setPubtime(String pubtime) {
		Pubtime = pubtime;
	}
	public String getSource() {
		return Source;
	}
	public void setSource(String source) {
		Source = source;
	}
	public String getText() {
		return Text;
	}
	public void setText(String text) {
		Text = text;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
}
