/*
 * Holds four string identifiers for a channel, each preset to a default and replaceable through
 * its setter, and compares two instances field by field.
 */
package cn.soltetro.utils;

import java.io.Serializable;

public class ChannelData implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Each new instance starts with these four preset values until a setter replaces them.
	 */
	private String sysId = "8006";
	private String pubId = "7278";
	private String channelId = "6010";
	private String channelSubId = "5105";
	
	public String getSysId() {
		return sysId;
	}
	
	public void setSysId(String sysId) {
		this.sysId = sysId;
	}
	
	public String getPubId() {
		return pubId;
	}
	
	public void setPubId(String pubId) {
		this.pubId = pubId;
	}
	
	public String getChannelId() {
		return channelId;
	}
	
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	
	public String getChannelSubId() {
		return channelSubId;
	}
	
	public void setChannelSubId(String channelSubId) {
		this.channelSubId = channelSubId;
	}
	
	
	/**
	 * Returns true only when the argument is non-null and all four identifiers match by
	 * String.equals; a null argument yields false.
	 */
	public boolean equals(ChannelData channelData){
		if(channelData != null 
				&& sysId.equals(channelData.getSysId())
				&& pubId.equals(channelData.getPubId())
				&& channelId.equals(channelData.getChannelId())
				&& channelSubId.equals(channelData.getChannelSubId())){
			return true;
		}
		else{
			return false;
		}
	}
}
