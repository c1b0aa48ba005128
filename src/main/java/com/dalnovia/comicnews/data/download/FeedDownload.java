package com.dalnovia.comicnews.data.download;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FeedDownload {
	
	private static FeedDownload Instance;
	
	/**
	 * Lazily creates the single shared instance on first call; the check and assignment are not
	 * synchronized, so two threads calling at once can each build one.
	 */
	public static FeedDownload getInstance(){
		if(Instance == null){
			Instance = new FeedDownload();
		}
		return Instance;
	}
	
	private FeedDownload(){		
		
	}
	
	public String DownloadFeedSync(String sourceURL){		
		return getXmlFeed(sourceURL);
	}
	
	
	/**
	 * Gets the address and returns the response body with line breaks removed, since readLine
	 * drops each terminator before the lines are joined. Any failure, including a timeout, leaves
	 * the result as an empty string, so callers cannot tell an empty feed from a failed download.
	 */
	private String getXmlFeed(String UrlAddress) { 
		String rssFeed = ""; 
		HttpClient httpClient = null; 
		try { 
		HttpParams httpParameters = new BasicHttpParams(); 
	    // Both limits are in milliseconds: six seconds to connect and six seconds of silence while
	    // reading.
	    int timeoutConnection = 6000; 
	    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection); 
	    int timeoutSocket = 6000; 
	    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	    httpClient  = new DefaultHttpClient(httpParameters);
	    httpClient.getParams().setParameter("http.protocol.reject-relative-redirect",true)
	    .setParameter("http.protocol.allow-circular-redirects",true).setParameter("http.protocol.handle-redirects",true); 
	    HttpGet httpGet = new HttpGet(UrlAddress); 
	    HttpResponse response = httpClient.execute(httpGet); 
	                     BufferedReader buffer = new BufferedReader( 
	                     new InputStreamReader(response.getEntity().getContent()) 
	                     ); 
	                  String s=""; 
	                     while((s = buffer.readLine()) != null) { 
	                          rssFeed += s; 
	                     } 
	      }
		catch (Exception ex) 
	      { 
		       ex.printStackTrace(); 
	      } 
		finally{
			if(httpClient != null){
				// Runs on success and failure alike, releasing the client's connections once the
				// body has been read or the request has failed.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return rssFeed; 
	}
	
}
