package com.garrivia.germanrecipes.NowCard;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.now.NowAuthService;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

/**
 * {@link IntentService} for calling the {@link NowAuthService} and requesting an authCode for the
 * Now API application.
 */
public class GetAuthCodeService extends IntentService {

    public GetAuthCodeService() {
        super("GetAuthCodeService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
                Intent responseIntent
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
            //replace web client here with own's
            String authCode = NowAuthService.getAuthCode(this, "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com");
            responseIntent.putExtra("authCode", authCode);
        } catch (IOException e) {
            Log.i("GetAuthCodeService", Log.getStackTraceString(e));
        } catch (NowAuthService.TooManyRequestsException e) {
            Log.i("GetAuthCodeService", Log.getStackTraceString(e));
        } catch (NowAuthService.DisabledException e) {
            Log.i("GetAuthCodeService", Log.getStackTraceString(e));
        } catch (NowAuthService.UnauthorizedException e) {
            Log.i("GetAuthCodeService", Log.getStackTraceString(e));
        } catch (NowAuthService.HaveTokenAlreadyException e) {
            responseIntent.putExtra("accessToken", e.getAccessToken());
        } finally {
            responseIntent.setPackage(getPackageName());
            sendBroadcast(responseIntent);
        }
    }
}
