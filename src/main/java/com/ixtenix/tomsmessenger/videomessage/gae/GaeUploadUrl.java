/*
 * Holds the upload endpoint that createUploadUrl reads from the service's JSON, filled by Gson
 * through matching field names. It names the file parameter, the storage service id that
 * registerMessage sends back, the target URL and extra name-value parameters.
 * createMappedAdditionalParameters turns those extra parameters into a map for building the upload
 * request.
 */
package com.ixtenix.tomsmessenger.videomessage.gae;

import com.ixtenix.funnetworks.util.NonObfuscatable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GaeUploadUrl implements NonObfuscatable {

	private String fileParameterName;
	private String uploadServiceId;
	private String uploadUrl;
	private List<GaeUploadAdditionaParameters> additionalParameters;

	public String getFileParameterName() {
		return fileParameterName;
	}

	public void setFileParameterName(String fileParameterName) {
		this.fileParameterName = fileParameterName;
	}

	public String getUploadServiceId() {
		return uploadServiceId;
	}

	public void setUploadServiceId(String uploadServiceId) {
		this.uploadServiceId = uploadServiceId;
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	@Override
	public final String toString() {
		return "GaeUploadUrl [fileParameterName=" + fileParameterName + ", uploadServiceId=" + uploadServiceId + ", uploadUrl=" + uploadUrl + ", additionalParameters=" + additionalParameters
		        + "]";
	}

	public List<GaeUploadAdditionaParameters> getAdditionalParameters() {
		return additionalParameters;
	}

	public void setAdditionalParameters(List<GaeUploadAdditionaParameters> additionalParameters) {
		this.additionalParameters = additionalParameters;
	}

	public Map<String, String> createMappedAdditionalParameters() {
		if (additionalParameters == null) {
			// An absent list gives null, not an empty map.
			return null;
		}
		// Sized to the list length, since each parameter adds at most one entry.
		Map<String, String> result = new HashMap<String, String>(additionalParameters.size());
		for (GaeUploadAdditionaParameters p : additionalParameters) {
			// A repeated name keeps the last value: for the pairs (a,1) then (a,2), the result is
			// {a=2}.
			result.put(p.getName(), p.getValue());
		}
		return result;
	}
}
