/*
 * Describes one HTTP request: method, target path, headers, form fields, raw body text and decoded
 * binary data. It is filled either by the three-argument constructor or by parsing a JSON request
 * object in setAPIRequestData. That method reads the optional keys Url, Method, Timeout,
 * ContentType, Headers, BodyString and BodyData one after another, each only when present. Headers
 * and form fields are added to the existing maps rather than replacing them. Any parse error is
 * printed and ends parsing at that key, so fields set by earlier keys stay in place.
 */
package com.brinotia.mobileframe.models;

import android.util.Base64;

import com.brinotia.mobileframe.engine.MobileFrameEngine;
import com.brinotia.mobileframe.listeners.MobileFrameNetCallBack;
import com.brinotia.mobileframe.net.MobileFrameHttpMethod;
import com.brinotia.mobileframe.utils.MobileFrameStringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileFrameHttpParams implements Serializable {
    public MobileFrameHttpMethod method = MobileFrameHttpMethod.GET;
    public MobileFrameNetCallBack callback;
    public String fileName = "";
    /**
     * The three-argument constructor replaces this map with the caller's own map, and
     * setAPIRequestData then adds form fields into that same map.
     */
    public Map<String, String> postParams = new HashMap<>();
    public Map<String, String> headers = new HashMap<>();
    /**
     * Defaults to 5 seconds; isTimeOutSet records whether a Timeout key supplied the value, so an
     * explicit 5 can be told apart from the default.
     */
    public int timeOutInSeconds = 5;
    public boolean isTimeOutSet = false;
    public boolean isChatSessionVerified = false;
    /**
     * Holds only the last base64 entry of BodyData, because each later entry overwrites it, as it
     * also does fileName.
     */
    public byte[] bytes;
    public String contentType;
    public String path;
    public String bodyString;
    public boolean isNeedDownload = false;
    private JSONObject APIRequestData;
    public String filePath;
    public String targetPath;
    public boolean release = false;

    public MobileFrameHttpParams(String path, Map<String, String> postParams, MobileFrameNetCallBack callback) {
        this.path = path;
        this.postParams = postParams;
        this.callback = callback;
    }

    public MobileFrameHttpParams() {
    }

    public void setAPIRequestData(JSONObject APIRequestData) {
        this.APIRequestData = APIRequestData;
        try {
            if (this.APIRequestData.has("Url")) {
                String url = this.APIRequestData.getString("Url");

                // A Url that already contains the configured server host is used as it is;
                // otherwise the host, a separator and the Url are joined, e.g. host + "/" +
                // "api/list".
                this.path = url;
                if (!url.contains(MobileFrameEngine.getInstance().getConfig().serverHost)) {
                    this.path = MobileFrameEngine.getInstance().getConfig().serverHost
                            + File.separator + url;
                }
            }
            // fromString accepts only the exact names "POST" and "GET", so a value such as "post"
            // throws, and the catch below then skips every key after Method.
            if (this.APIRequestData.has("Method") && !this.APIRequestData.isNull("Method")) {
                this.method = MobileFrameHttpMethod.fromString(this.APIRequestData.getString("Method"));
            }

            // The flag is set only after getInt succeeds; if the read fails, the flag stays false
            // and the catch ends parsing.
            if (this.APIRequestData.has("Timeout")) {
                this.timeOutInSeconds = this.APIRequestData.getInt("Timeout");
                this.isTimeOutSet = true;
            }

            if (this.APIRequestData.has("ContentType") && !this.APIRequestData.isNull("ContentType")) {
                this.contentType = this.APIRequestData.getString("ContentType");
            }

            if (this.APIRequestData.has("Headers") && !this.APIRequestData.isNull("Headers")) {
                // Each entry is an object with Header and Value keys. An entry with either key
                // missing or empty is skipped, and a repeated header name keeps the last value,
                // since the map holds one value per key.
                JSONArray headers = this.APIRequestData.getJSONArray("Headers");
                if (headers.length() > 0) {
                    for (int index = 0; index < headers.length(); index++) {
                        JSONObject headerInfo = headers.getJSONObject(index);


                        String key = headerInfo.has("Header") ? headerInfo.getString("Header") : "";
                        String value = headerInfo.has("Value") ? headerInfo.getString("Value") : "";

                        if(MobileFrameStringUtils.isEmpty(key)||MobileFrameStringUtils.isEmpty(value))
                            continue;

                        this.headers.put(key, value);
                    }
                }
            }
            if (this.APIRequestData.has("BodyString")) {
                String bodyString = this.APIRequestData.getString("BodyString");
                // An empty BodyString is not kept; BodyData is still read.
                if(!MobileFrameStringUtils.isEmpty(bodyString)){
                    this.bodyString = bodyString;
                }
            }
            if (this.APIRequestData.has("BodyData") && !this.APIRequestData.isNull("BodyData")) {
                JSONArray bodyDatas = this.APIRequestData.getJSONArray("BodyData");
                if (bodyDatas.length() > 0) {
                    for (int index = 0; index < bodyDatas.length(); index++) {
                        JSONObject dataInfo = bodyDatas.getJSONObject(index);

                        // IsBase64 defaults to false, so an entry without it is treated as a form
                        // field.
                        boolean isBase64 = dataInfo.has("IsBase64") ? dataInfo.getBoolean("IsBase64") : false;
                        if (isBase64) {
                            if(dataInfo.has("Name")) {
                                this.fileName = dataInfo.getString("Name");
                            }
                            String value = dataInfo.has("Value") ? dataInfo.getString("Value") : "";
                            // A data URL such as "data:image/png;base64,AAAA" splits into two
                            // parts and keeps "AAAA". With three or more parts the first part is
                            // kept, and a value ending in a comma splits into one part, which is
                            // kept whole.
                            if (value.contains(",")) {
                                String[] array = value.split(",");
                                if (array.length > 0) {
                                    value = (array.length == 2 ? array[1] : array[0]);
                                }
                            }
                            // Base64.decode throws IllegalArgumentException on malformed input,
                            // which the catch turns into an early stop.
                            if(!MobileFrameStringUtils.isEmpty(value)) {
                                this.bytes = Base64.decode(value, Base64.DEFAULT);
                            }
                        } else {
                            // Form fields are keyed by Name. An empty Name skips the entry, but an
                            // empty Value is still stored, and a repeated Name overwrites the
                            // earlier value.
                            String key = dataInfo.has("Name") ? dataInfo.getString("Name") : "";
                            String value = dataInfo.has("Value") ? dataInfo.getString("Value") : "";
                            if(!MobileFrameStringUtils.isEmpty(key)) {
                                this.postParams.put(key, value);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors are only printed: no exception reaches the caller, and the callback is not
            // invoked from here.
            e.printStackTrace();
        }
    }

}
