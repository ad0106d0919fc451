/*
 * A plain bean of texts, reflective handler names and argument maps that
 * ApplicationDialogUtils.createCustomDialog reads once, when it builds an alert. Everything must
 * be set before that call. The builder copies the texts and captures the handler names, maps and
 * event object into the button listeners at that moment, so later setter calls do not reach a
 * dialog already shown.
 */
package com.talrilia.report.com;

import java.util.HashMap;

/**
 * What ApplicationDialogUtils.createCustomDialog builds an alert from: its texts and, for each
 * button, the name of the method of eventClickobj that it calls and the map handed to it.
 */
public class AlertCommonDialogConfig {

	private String title;
	private String message;
	private String yesButton;
	private String noButton;
	/**
	 * Name of a public method on eventClickobj that takes (DialogInterface, HashMap). The listener
	 * looks it up by reflection, so renaming that method leaves the button only closing the dialog
	 * and writing a log line.
	 */
	private String yesButtonClickName;
	private String noButtonClickName;
	/**
	 * The listener captures this reference without copying it, so entries added to the map after
	 * the dialog is built are still seen by the handler.
	 */
	private HashMap<String, Object> yesButtonClickMethodParam;
	private HashMap<String, Object> noButtonClickMethodParam;
	/**
	 * When this is null, both buttons only dismiss the dialog.
	 */
	private Object eventClickobj;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getYesButton() {
		return yesButton;
	}

	public void setYesButton(String yesButton) {
		this.yesButton = yesButton;
	}

	public String getNoButton() {
		return noButton;
	}

	public void setNoButton(String noButton) {
		this.noButton = noButton;
	}

	public String getYesButtonClickName() {
		return yesButtonClickName;
	}

	public void setYesButtonClickName(String yesButtonClickName) {
		this.yesButtonClickName = yesButtonClickName;
	}

	public String getNoButtonClickName() {
		return noButtonClickName;
	}

	public void setNoButtonClickName(String noButtonClickName) {
		this.noButtonClickName = noButtonClickName;
	}

	public HashMap<String, Object> getYesButtonClickMethodParam() {
		return yesButtonClickMethodParam;
	}

	public void setYesButtonClickMethodParam(HashMap<String, Object> yesButtonClickMethodParam) {
		this.yesButtonClickMethodParam = yesButtonClickMethodParam;
	}

	public HashMap<String, Object> getNoButtonClickMethodParam() {
		return noButtonClickMethodParam;
	}

	public void setNoButtonClickMethodParam(HashMap<String, Object> noButtonClickMethodParam) {
		this.noButtonClickMethodParam = noButtonClickMethodParam;
	}

	public Object getEventClickobj() {
		return eventClickobj;
	}

	public void setEventClickobj(Object eventClickobj) {
		this.eventClickobj = eventClickobj;
	}
}
