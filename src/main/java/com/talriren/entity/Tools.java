/*
 * Holds the object-storage endpoint, bucket name and token-server address, and a shared credential
 * provider for the OSS SDK. When asked for a token, the provider does a blocking HTTP request to
 * the token server, parses the JSON reply and wraps four of its fields in an OSSFederationToken.
 */
package com.talriren.entity;

import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.utils.IOUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Tools {

    public static final String ENDPOINT="https://oss-cn-beijing.aliyuncs.com";
    public static final String testBucket="sample-bucket";
    public static final String TOKEN_URL="https://api.sample.example/v2/get_aliyun_oss_token?token=123";
    // fetches temporary STS credentials from the token server; null on failure
    public final static OSSCredentialProvider credetialProvider = new OSSFederationCredentialProvider() {
        @Override
        public OSSFederationToken getFederationToken() {

                // Stays null unless every step below succeeds.
                OSSFederationToken token2 = null;
                try {
                    URL stsUrl = new URL(TOKEN_URL);
                    // The connection uses its defaults, so this is a GET request run on the
                    // calling thread.
                    HttpURLConnection conn = (HttpURLConnection) stsUrl.openConnection();
                    InputStream input = conn.getInputStream();
                    String jsonText = IOUtils.readStreamAsString(input, "utf-8");

                    // Each of the four keys must be present as a value; a missing one throws
                    // JSONException. That exception, like network and parse errors, is caught
                    // below, and the method then returns null.
                    JSONObject jsonObjs = new JSONObject(jsonText);
                    String ak = jsonObjs.getString("AccessKeyId");
                    String sk = jsonObjs.getString("AccessKeySecret");
                    String token = jsonObjs.getString("SecurityToken");
                    String expiration = jsonObjs.getString("Expiration");

                    token2 = new OSSFederationToken(ak, sk, token, expiration);
                } catch (Exception e) {
                    e.printStackTrace();
                }

               return token2;

        }
    };

}
