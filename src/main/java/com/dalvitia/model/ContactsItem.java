/*
 * Every string starts as "", so getters return null only if a setter was given null. The id and
 * photo can be set but not read. The selected flag starts false and changes only through
 * setSelected.
 */
package com.dalvitia.model;

/**
 * One contact of the device's address book, as the multi-contacts picker lists it.
 */
public class ContactsItem {
	private String id = "";
	private String name = "";
	private String mobile = "";
	private String email = "";
	private String photo = "";
	private boolean selected = false;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
