package com.belvator.privacyadvisor.wizard.defenxbackendsdk;

import com.belvator.privacyadvisor.wizard.customhtppsclient.CustomHttpsClient;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Base of the backend calls that post a form and hand back the raw answer. Runs the request on
 * the calling thread, so it must not be called on the main thread.
 */
public abstract class GatewayHandler {

    public abstract String perform(String... data);

    /**
     * Posts the pairs form-encoded to the url; returns the answer's body, or null when the request
     * fails or the server does not answer 200.
     */
    protected String doRequest(String url, Hashtable<String, String> params) {
        // A new client is built for each request, and its connection manager is shut down in
        // finally, so nothing is kept between calls.
        HttpClient httpclient = CustomHttpsClient.enableSSLonDefaultClientInstance(new DefaultHttpClient());
        try {
            // Hashtable takes no null keys or values. The form fields follow its iteration order,
            // not the order they were put in.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(params.size());
            for (Map.Entry<String, String> param : params.entrySet()) {
                nameValuePairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
            }
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httpPost);
            // Any other status, including other 2xx codes, returns null without the body being
            // read.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return null;
            }
            return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
    }
}
