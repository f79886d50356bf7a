package com.tortarix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Sign-in screen. Google sign-in is a service that can't run here, so this is a plain stand-in for
 * it: the user types the Google account's name and email, and the screen answers as a Google
 * sign-in does (result 100, loginID 0, name, email). Callers then call social-login.
 */
public class LoginPopupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_popup);
        final EditText nameView = (EditText) findViewById(R.id.login_name);
        final EditText emailView = (EditText) findViewById(R.id.login_email);
        findViewById(R.id.google_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameView.getText().toString().trim();
                String email = emailView.getText().toString().trim();
                if (name.isEmpty() || email.isEmpty()) {
                    Toast.makeText(LoginPopupActivity.this, "Please enter your name and email", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent result = new Intent();
                result.putExtra("loginID", 0);
                result.putExtra("name", name);
                result.putExtra("email", email);
                setResult(100, result);
                finish();
            }
        });
    }
}
