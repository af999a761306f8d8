/*
 * Validates the two fields, signs in with Firebase, and on success calls UserUtil's signIn before
 * starting MainActivity with the "login" extra; a failed sign-in stays on this screen and shows a
 * Snackbar. A user who is already signed in never reaches Firebase: the button shows a dialog
 * whose OK opens MainActivity without the extra.
 */
package com.jalmelio.comicfan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalmelio.comicfan.util.UserUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Email sign-in, opened from the splash screen. A successful sign-in goes the same way as the
 * social sign-ins: the user is marked signed in and MainActivity opens with "login" set to true.
 */
public class LoginActivity extends AppCompatActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();
    private EditText email;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        email = findViewById(R.id.field_email);
        password = findViewById(R.id.field_password);
        Button signIn = findViewById(R.id.login_button);

        signIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    new AlertDialog.Builder(LoginActivity.this, R.style.dialog)
                            .setTitle("Information")
                            .setMessage("Already signed in.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                }
                            })
                            .show();
                    return;
                }
                if (!validateForm()) {
                    return;
                }
                // The email is trimmed and the password goes as typed, which matches how
                // CreateAccountActivity sends them.
                signIn(email.getText().toString().trim(), password.getText().toString());
            }
        });
    }

    private void signIn(String emailAddress, String pass) {
        Log.d(TAG, "signInWithEmail:" + emailAddress);
        // Tying the listener to this activity drops the callback once the activity stops, so
        // neither the Snackbar nor the navigation follows a stop.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(emailAddress, pass)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d(TAG, "signInWithEmail:onComplete:" + task.isSuccessful());
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "signInWithEmail", task.getException());
                            // Account creation shows the exception's message, but here every
                            // failure shows the same text, whatever the cause.
                            Snackbar.make(findViewById(android.R.id.content), "Authentication failed.",
                                    Snackbar.LENGTH_SHORT).show();
                        } else {
                            // This runs before MainActivity is started, so it has already been
                            // called when that activity is created.
                            UserUtil.getInstance().signIn();
                            Intent i = new Intent(LoginActivity.this, MainActivity.class);
                            i.putExtra("login", true);
                            startActivity(i);
                        }
                    }
                });
    }

    /**
     * Marks every empty field, so all errors show together.
     */
    private boolean validateForm() {
        boolean valid = true;
        // The email is trimmed for this check, so a field holding only spaces counts as empty.
        if (TextUtils.isEmpty(email.getText().toString().trim())) {
            email.setError("Required.");
            valid = false;
        } else {
            email.setError(null);
        }
        // The password is not trimmed here, so a password of only spaces passes, unlike in
        // CreateAccountActivity.
        if (TextUtils.isEmpty(password.getText().toString())) {
            password.setError("Required.");
            valid = false;
        } else {
            password.setError(null);
        }
        return valid;
    }
}
