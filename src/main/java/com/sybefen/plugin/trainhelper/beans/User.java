/*
 * Describes a person as decoded from JSON keys M1 to M6 through the annotated constructor. It can
 * also pass between Android components as a Parcelable or through Java serialization, and equals
 * decides identity from userId alone.
 */
package com.sybefen.plugin.trainhelper.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;

public class User implements Parcelable,Serializable {

	/**用户open id*/
	@JSONField(name = "M1")
	public String userId;

	/**名称*/
	@JSONField(name = "M2")
	public String userName;

	/**部门*/
	@JSONField(name = "M3")
	public ArrayList<String> department;

	/**职位*/
	@JSONField(name = "M4")
	public String post;

	/**头像*/
	@JSONField(name = "M5")
	public String icon;

	@JSONField(name = "M6")
	public int status;

	@JSONCreator
	public User(@JSONField(name = "M1") String userId,
				@JSONField(name = "M2") String userName,
				@JSONField(name = "M3") ArrayList<String> department,
				@JSONField(name = "M4") String post,
				@JSONField(name = "M5") String icon,
				@JSONField(name = "M6") int status) {
		this.userId = userId;
		this.userName = userName;
		this.department = department;
		this.post = post;
		this.icon = icon;
		this.status = status;
	}

	/**
	 * Prints the identity hash plus userId, userName, icon, post and department; status is left
	 * out.
	 */
	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder("User@");
		stringBuilder.append(hashCode())
				.append("--userId[")
				.append(userId)
				.append("]userName[")
				.append(userName)
				.append("]icon[")
				.append(icon)
				.append("]post[")
				.append(post)
				.append("]department[")
				.append(department)
				.append("]");

		return stringBuilder.toString();
	}

	/**
	 * Two users are equal when their userId values match, and two null ids count as equal; every
	 * other field is ignored, so users who differ only in name still compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof User)) {
			return false;
		} else if (this.userId == null) {
			return ((User) o).userId == null;
		} else {
			return this.userId.equals(((User) o).userId);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the fields in a fixed order that the Parcel constructor reads back in the same order;
	 * changing one side without the other scrambles the fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userId);
		dest.writeString(userName);
		dest.writeStringList(department);
		dest.writeString(post);
		dest.writeString(icon);
		dest.writeInt(status);
	}

	/**
	 * A null parcel leaves every field at its default instead of throwing.
	 */
	public User(Parcel source) {
		if (source != null) {
			userId = source.readString();
			userName = source.readString();
			department = source.createStringArrayList();
			post = source.readString();
			icon = source.readString();
			status = source.readInt();
		}
	}

	/**
	 * Lets Android rebuild User objects and arrays from a parcel, delegating to the Parcel
	 * constructor.
	 */
	public static final Creator<User> CREATOR = new Creator<User>() {
		@Override
		public User createFromParcel(Parcel source) {
			return new User(source);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};
}
