package com.garrivia.germanrecipes.NowCard;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.garrivia.germanrecipes.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * {@link IntentService} which handles HTTP Post requests. The result is passed to the intent caller
 */
public class HttpPostService extends IntentService {

    public HttpPostService() {
        super("HttpPostService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {

       try {
           final String method = intent.getStringExtra("method");
           if (method != null) {
               SyncHttpClient client = new SyncHttpClient();
               com.garrivia.germanrecipes.settings.AppSettings.routeToServer(client.getHttpClient());
               client.addHeader(getApplicationContext().getString(R.string.dummy),  getApplicationContext().getString(R.string.dummy));
               client.setTimeout(30 * 1000);//~30s

               final Intent responseIntent
                       = new Intent("com.google.api.services.samples.now.nowsampleclient.BROADCAST");

               Bundle bundle = intent.getExtras();
               HashMap<String, String> params = new HashMap<String, String>();
               if (bundle != null) {
                   responseIntent.putExtras(bundle);
                   Serializable serializable = bundle.getSerializable("params");
                   if (serializable != null) {
                       params.putAll((HashMap<String, String>)serializable);
                   }
               }
               try {
                   RequestParams requestParams = new RequestParams();
                   for (Map.Entry<String, String> entry : params.entrySet()) {
                       requestParams.add(entry.getKey(), entry.getValue());
                   }
                   client.post(getApplicationContext(), method, requestParams, new AsyncHttpResponseHandler() {
                       @Override
                       public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                       }

                       @Override
                       public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                           try {
                               responseIntent.putExtra("statusCode", 200);
                               responseIntent.putExtra("responseText", new String(responseBody).trim());
                           } catch (Exception e) {
                               e.printStackTrace();
                           }
                       }
                   });
               } catch (Exception e) {

               } finally {
                   responseIntent.setPackage(getPackageName());
                   sendBroadcast(responseIntent);
               }
          }
           } catch (Exception e) {
           e.printStackTrace();
       }
    }

}
