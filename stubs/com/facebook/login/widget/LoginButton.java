// Stand-in for the Facebook SDK's LoginButton: a "Log in with Facebook" button that starts a login, or while a
// token is current a "Log out" button that logs out.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginButton extends Button {
    private List<String> readPermissions = new ArrayList<String>();

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        showState();
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out at once, where the SDK's button first asks for confirmation.
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                    showState();
                    return;
                }
                Context context = getContext();
                while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                LoginManager.getInstance().logInWithReadPermissions(
                        context instanceof Activity ? (Activity) context : null, readPermissions);
            }
        });
    }

    private void showState() {
        setText(AccessToken.getCurrentAccessToken() != null ? "Log out" : "Log in with Facebook");
    }

    public void setReadPermissions(String... permissions) {
        readPermissions = Arrays.asList(permissions);
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions;
    }
}
