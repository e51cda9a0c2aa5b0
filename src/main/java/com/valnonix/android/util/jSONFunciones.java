/*
 * Performs blocking HTTP GET or POST requests with the Apache client and returns the response body
 * as text, or null when the request fails.
 */
package com.valnonix.android.util;

import android.util.Log;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class jSONFunciones {
/**
 * Static, so it is shared by every instance; each call resets it to null before its request.
 */
static String response;

   public final static int GET=1;
   public final static int POST=2;

   public jSONFunciones(){
    //default constructor
   }

   public String jSONRead(String url,int method){
        return jSONRead(url,method,null);
   }

   /**
    * POST sends params as a URL-encoded form body; GET appends them as a UTF-8 query, so a=1 and
    * b=2 give url?a=1&b=2. Any other method value leaves httpResponse null, and the resulting
    * exception is logged and null returned.
    */
   public String jSONRead(String url,int method,List<NameValuePair> params){
        HttpResponse httpResponse=null;
   try {
    response=null;
        DefaultHttpClient httpClient=new DefaultHttpClient();
        if(method==POST){
        HttpPost httpPost = new HttpPost(url);

        if(params!=null){
            httpPost.setEntity(new UrlEncodedFormEntity(params));
        }

        httpResponse=httpClient.execute(httpPost);
    }else if(method==GET){
        if(params!=null)
        {
            String paramString=URLEncodedUtils.format(params,"utf-8");
            url +="?"+paramString;
        }
        HttpGet httpGet=new HttpGet(url);
        httpResponse=httpClient.execute(httpGet);
    }

        response=EntityUtils.toString(httpResponse.getEntity());
   }
   catch(Exception e){
    Log.e("Error al parsear url: ", ""+e.getMessage());
   }
   return response;
   }
}
