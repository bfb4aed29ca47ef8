package com.dradetia.mjf.models;

/**
 * What a schedule sync sends to the DoStuff API: the API key, the user (a DoStuff or a Facebook
 * id) and, for a push, the votes as XML.
 */
public class SyncRequest {

	private final String apiKey;
	private String userId = "";
	private boolean useFacebook;
	private String votesXml;

	public SyncRequest(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getApiKey() {
		return apiKey;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean usesFacebook() {
		return useFacebook;
	}

	public void setUseFacebook(boolean useFacebook) {
		this.useFacebook = useFacebook;
	}

	public String getVotesXml() {
		return votesXml;
	}

	public void setVotesXml(String votesXml) {
		this.votesXml = votesXml;
	}
}
