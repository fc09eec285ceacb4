/*
 * Holds one learning item's playback or document details as decoded from JSON, where each value
 * arrives under a short key from M1 to M27 and the annotated constructor maps each key to the
 * field with the same key. Besides status and message, it carries the item's identity, media and
 * cover URLs, playback position and length, lecturer list, size, offline-cache flag and
 * courseware. The integer constants are the values that mediaType and docType hold. Being
 * Serializable, an instance can travel inside TrainHelperDownloadingInfo.
 */
package com.sybefen.plugin.trainhelper.beans;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class LearnVideoMobResult implements Serializable{

	/**
	 * The JSON library builds instances through this constructor, passing each parameter the value
	 * found under its annotated key; the values are assigned one to one and nothing else is set.
	 */
	@JSONCreator
	public LearnVideoMobResult(@JSONField(name = "M1") int status,
			@JSONField(name = "M2") String message,
			@JSONField(name = "M10") String videoId,
			@JSONField(name = "M11") String videoName,
			@JSONField(name = "M12") String videoURL,
	        @JSONField(name = "M13") int currentPostion,
	        @JSONField(name = "M14") String imageURL,
	        @JSONField(name = "M15") int antiCheat,
	        @JSONField(name = "M16") int fulfillment,
	        @JSONField(name = "M17") int totalTime,
	        @JSONField(name = "M18") int maxPostion,
	        @JSONField(name = "M19") int mediaType,
	        @JSONField(name = "M20") int docType,
	        @JSONField(name = "M21") List<User> lecturer,
	        @JSONField(name = "M22") String courseName,
	        @JSONField(name = "M23") String nPath,
	        @JSONField(name = "M24") long videoSize,
	        @JSONField(name = "M25") int offLineCacheEnabled,
	        @JSONField(name = "M26") Coverware coverware,
			@JSONField(name = "M27") String url) {
		this.status = status;
		this.message = message;
		this.videoId = videoId;
		this.videoName = videoName;
		this.videoURL = videoURL;
		this.currentPostion = currentPostion;
		this.imageURL = imageURL;
		this.antiCheat = antiCheat;
		this.fulfillment = fulfillment;
		this.totalTime = totalTime;
		this.maxPostion = maxPostion;
		this.mediaType = mediaType;
		this.docType = docType;
		this.lecturer = lecturer;
		this.courseName = courseName;
		this.nPath = nPath;
		this.videoSize = videoSize;
		this.offLineCacheEnabled = offLineCacheEnabled;
		this.coverware = coverware;
		this.url = url;
	}

	/**
	 * Values stored in mediaType, running from -1 for invalid through 3, with 99 kept apart for
	 * ALL.
	 */
	public static final int MEDIA_TYPE_INVALID = -1;
	public static final int MEDIA_TYPE_VIDEO_DEFAULT = 0;
	public static final int MEDIA_TYPE_VIDEO = 1;
	public static final int MEDIA_TYPE_DOC = 2;
	public static final int MEDIA_TYPE_EXTERNAL = 3;
	public static final int MEDIA_TYPE_ALL = 99;

	/**
	 * Values stored in docType, numbered 1 to 5 as listed beside the field.
	 */
	public static final int DOC_TYPE_PDF = 1;
	public static final int DOC_TYPE_PPT = 2;
	public static final int DOC_TYPE_PPTX = 3;
	public static final int DOC_TYPE_DOC = 4;
	public static final int DOC_TYPE_DOCX = 5;

	@JSONField(name = "M1")
	public int status;

	@JSONField(name = "M2")
	public String message;

	@JSONField(name = "M10")
	public String videoId;

	@JSONField(name = "M11")
	public String videoName;

	@JSONField(name = "M12")
	public String videoURL;

	@JSONField(name = "M13")
	public int currentPostion;

	@JSONField(name = "M14")
	public String imageURL;

	@JSONField(name = "M15")
	public int antiCheat;

	@JSONField(name = "M16")
	public int fulfillment;

	@JSONField(name = "M17")
	public int totalTime;

	@JSONField(name = "M18")
	public int maxPostion;

	@JSONField(name = "M19")
	public int mediaType;

	//文件类型 1 pdf， 2 ppt， 3 pptx， 4 doc， 5 docx
	@JSONField(name = "M20")
	public int docType;

	@JSONField(name = "M21")
	public List<User> lecturer;

	@JSONField(name = "M22")
	public String courseName;

	@JSONField(name = "M23")
	public String nPath;

	@JSONField(name = "M24")
	public long videoSize;

	//0 不能缓存，1 能缓存
	@JSONField(name = "M25")
    public int offLineCacheEnabled;

	@JSONField(name = "M26")
	public Coverware coverware;

	@JSONField(name = "M27")
	public String url;

	/**
	 * Not a constructor parameter, so objects built through the JSON creator start with it false,
	 * and any other value must be assigned after construction.
	 */
	@JSONField(name = "M100")
	public boolean isFromTask;

    /**
     * Leaves every field at its Java default of 0, false or null, for callers that fill the fields
     * by hand.
     */
    public LearnVideoMobResult(){

    }
}
