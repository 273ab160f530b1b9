package com.garrivia.germanrecipes.NowCard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garrivia.germanrecipes.settings.AppSettings;

import java.util.HashMap;

/**
 * {@link android.content.BroadcastReceiver} which handles the HTTP Post responses
 */
public class ResponseHandler extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try
        {
        String method = intent.getStringExtra("method");
        String user = intent.getStringExtra("user");
        if (method.equals("http://mailer.example/oauth/index1.php")) {
            String responseText = intent.getStringExtra("responseText");
            int statusCode = intent.getIntExtra("statusCode", 0);

            if (statusCode == 200) {
                if (responseText.contains("invalid")) {
                    //the server rejected the authCode, so request a new one
                    requestAuthCode(context, user);
                } else if (responseText.contains("valid")) {

                } else {
                    try{
                        statusCode = intent.getIntExtra("statusCode", 0);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (method.equals("GetAuthCode")) {
            //Result of GetAuthCodeService: an authCode or an existing accessToken.
            String authCode = intent.getStringExtra("authCode");
            String accessTokenExtra = intent.getStringExtra("accessToken");

            if (accessTokenExtra != null) {
                //The NowAuthService can throw a HaveTokenAlreadyException when the user already
                //has a token. We'll revoke it so it can be used again for a new authCode.
                revokeToken(context, accessTokenExtra, user);
            } else if (authCode != null) {
                //We have an authCode now. Lets pass it to the server
                updateNowCard(context, authCode, user);
            }
        } else if (method.equals("https://mailer.example/oauth/index1.php")) {

            int statusCode = intent.getIntExtra("statusCode", 0);

            if (statusCode == 200) {
                try {
               AppSettings.prefs.edit().putBoolean("nowCardUpdated", true).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }            }
        } else if (method.startsWith("https://accounts.google.com/o/oauth2/revoke")) {
            int statusCode = intent.getIntExtra("statusCode", 0);
            if (statusCode == 200) {
                requestAuthCode(context, user);
            }
        }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void requestAuthCode(Context context, String user) {
        Intent getAuthCodeIntent = new Intent(context, GetAuthCodeService.class);
        getAuthCodeIntent.putExtra("method", "GetAuthCode");
        getAuthCodeIntent.putExtra("user", user);
        context.startService(getAuthCodeIntent);
    }

    private void updateNowCard(Context context, String authCode, String user) {

        Bundle args = new Bundle();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user", user);
        params.put("authCode", authCode);
        args.putSerializable("params", params);

        Intent intent = new Intent(context, HttpPostService.class);
        intent.putExtra("method", "https://mailer.example/oauth/index1.php");
        intent.putExtras(args);
        context.startService(intent);
    }

    private void revokeToken(Context context, String accessToken, String user) {

        Intent intent = new Intent(context, HttpPostService.class);
        intent.putExtra("method", "https://accounts.google.com/o/oauth2/revoke?token=" + accessToken);
        intent.putExtra("user", user);
        context.startService(intent);
    }
}
