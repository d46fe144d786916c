/*
 * HTTP client for the cloud JSON API. Each endpoint method builds a URL from the base address and
 * passes it to getJson or postJson. Those open a connection, add a Tstk header made from the
 * current UTC time passed through AppUtil.encryptAes, read the response and disconnect. The
 * connection, last status and last body sit in instance fields, so an instance serves one request
 * at a time and getResponseCode and getErrorMessage describe only the latest call. Exceptions are
 * swallowed, the result is an empty string, and responseCode stays -1 when no status was read.
 */
package cc.tornedex.app.util;

import android.util.Log;

import cc.tornedex.app.json.ReturnMessage;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebApiClient {
    /**
     * The base address can be overridden with the tornedex.server system property.
     */
    private String baseUrl = System.getProperty("tornedex.server", "https://api.service.example");
    private final String logTag = "WebApiUtil";
    private HttpURLConnection connection;
    private int responseCode = -1;
    private String lastResponse = "";

    public WebApiClient() { }

    /**
     * Joins lines without their line breaks, so a multi-line body comes back as one line, and a
     * null stream yields an empty string. The readers and the stream are closed in finally even
     * when reading throws.
     */
    private String readStream(InputStream stream) throws IOException {
        String responseStr = "";
        BufferedReader br = null;
        InputStreamReader isr = null;
        try {
            StringBuilder sb = new StringBuilder();
            String line = "";
            if (stream != null) {
                isr = new InputStreamReader(stream, "UTF-8");
                br = new BufferedReader(isr);
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                responseStr = sb.toString();
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (br != null) br.close();
            if (isr != null) isr.close();
            if (stream != null) stream.close();
        }
        return responseStr;
    }

    /**
     * Records the status code, then reads the body from the input stream on 200 and from the error
     * stream otherwise. A non-200 body is returned as well, so callers must check getResponseCode.
     */
    private String readResponse() throws IOException {
        String responseStr = "";
        InputStream errorStream = null;
        if (connection != null) {
            try {
                responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    responseStr = readStream(connection.getInputStream());
                } else {
                    responseStr = readStream(connection.getErrorStream());
                }

            }
            catch (Exception ex)
            {
                // On failure it still records the code and drains the error stream, then rethrows
                // the original exception.
                try {
                    responseCode = connection.getResponseCode();
                    errorStream = connection.getErrorStream();
                    Log.e(logTag,"error Stream " + errorStream);
                    readStream(errorStream);
                } catch (IOException e) {
                    throw e;
                }
                throw ex;
            }
        }
        return responseStr;
    }

    private void disconnect(){
        if (connection != null) connection.disconnect();
    }

    /**
     * Must run before readResponse, since asking for the status ends the request.
     */
    private void writeBody(String body) throws IOException {
        if (connection != null) {
                OutputStream os = null;
                try {
                    os = connection.getOutputStream();
                    if (os != null) {
                        OutputStreamWriter osr = new OutputStreamWriter(os, "UTF-8");
                        osr.write(body);
                        osr.flush();
                        osr.close();
                    }
                }
                catch (Exception ex) { throw ex; }
        }
    }

    public int getResponseCode() { return responseCode;}

    public String getOutlet(String mac) {
        return getJson(String.format(baseUrl + "/api/outlet/%s/", mac));
    }

    public String postOutlet(String json){
        return postJson(String.format(baseUrl + "/api/outlet/"), json);
    }

    public String getOutletUpdated(String mac, String date) {
        // The date is URL-encoded because it goes into the query string.
        return getJson(String.format(baseUrl + "/api/outlet/%s/updated/?updatedDate=%s", mac,  AppUtil.urlEncode(date)));
    }

    public String getUtcNow() {
        return getJson(baseUrl + "/home/utcnow/");
    }

    public String getOutletLinkedInfo(String mac){
        return getJson(String.format(baseUrl + "/api/outlet/%s/linkedInfo/", mac));
    }

    public String disassociateOutlet(String mac, String json){
        return postJson(String.format(baseUrl + "/api/outlet/%s/disassociation/", mac), json);
    }

    public String getScheduleTemplates(String mac){
        return getJson(String.format(baseUrl + "/api/ref/ScheduleTemplates/%s/", mac));
    }

    public String postSchedules(String json){
        return postJson(String.format(baseUrl + "/api/outlet/schedules/"), json);
    }

    public String getSchedulesUpdated(String mac, String date){
        return getJson(String.format(baseUrl + "/api/outlet/%s/SchedulesUpdated/?updatedDate=%s", mac, AppUtil.urlEncode(date)));
    }

    public String postOutletUsage(String json){
        return postJson(String.format(baseUrl + "/api/outlet/usage/"), json);
    }

    public String getOutletInsights(String mac) {
        return getJson(String.format(baseUrl + "/api/outlet/%s/insights/", mac));
    }

    /**
     * Falls back to a fixed text when the last body does not parse to a ReturnMessage with a
     * Message; a 500 whose Message is "Busy" gives "(500) Busy".
     */
    public String getErrorMessage(){
        String msg = "There is a problem with cloud server.";
        try
        {
            ReturnMessage resp=new Gson().fromJson(lastResponse, ReturnMessage.class);
            if(resp !=null && !AppUtil.isNullOrEmpty(resp.Message)) msg = resp.Message;
        }
        catch (Exception ex){}
        return "(" + responseCode +") " +msg;
    }

    public String getUser(String email){
        return getJson(String.format(baseUrl + "/api/user/%s/", email));
    }

    public String postUser(String json) {
        return postJson(String.format(baseUrl + "/api/user/"), json);
    }

    public String postUserDevice(String json){
        return postJson(String.format(baseUrl + "/api/userdevice/"), json);
    }

    public String postAppLog(String json){
        return postJson(String.format(baseUrl + "/api/logging/AppLog/"), json);
    }

    public String postAnalysisLog(String json){
        return postJson(String.format(baseUrl + "/api/logging/AnalysisLog/"), json);
    }


    /**
     * Returns the body for any status that was read, or "" after an exception; the status is
     * available through getResponseCode.
     */
    public String postJson(String url, String json){
        String responseStr = "";
        try {
            // Reset so a failed request is not judged by the previous request's code or body.
            responseCode = -1;
            lastResponse = "";
            URL u = new URL(url);
            connection = (HttpURLConnection) u.openConnection();
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setRequestProperty("Tstk", AppUtil.encryptAes(new UtcCalendar().toString()));
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept","application/json");
            connection.setDoOutput(true);
            // The length counts UTF-8 bytes rather than characters, since "é" is one character but
            // two bytes.
            connection.setFixedLengthStreamingMode(json.getBytes("UTF-8").length); //設定 Content-Length
            writeBody(json);
            // Also stored in lastResponse so getErrorMessage can parse the body later.
            lastResponse = responseStr = readResponse();
        }
        catch (Exception ex) {
        } finally {
            // Runs in finally, so the connection is closed on success and failure alike.
            disconnect();
        }
        return responseStr;
    }

    /**
     * GET counterpart of postJson with no request body, using the same reset, header and error
     * handling.
     */
    public String getJson(String url) {
        String responseStr = "";
        try {
            responseCode = -1;
            lastResponse = "";
            URL u = new URL(url);
            connection = (HttpURLConnection) u.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Tstk", AppUtil.encryptAes(new UtcCalendar().toString()));
            connection.setRequestProperty("Accept", "application/json");

            lastResponse = responseStr = readResponse();
        }
        catch (Exception ex) {
        } finally {
            disconnect();
        }
        return responseStr;
    }

}
