/*
 * Validates the form, creates the Firebase email account, sets its display name, and only after
 * that hands the superhero name and the Base64 photo to UserUtil before opening MainActivity. The
 * photo is set in onActivityResult, which stores it in the photo field and shows it on the upload
 * ImageView. createAccount reads that field when the button is pressed, so a later pick replaces
 * an earlier one. Each Firebase step runs in the completion callback of the one before, and that
 * nesting fixes their order.
 */
package com.jalmelio.comicfan;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalmelio.comicfan.util.UserUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Creates an email account, opened from the splash screen. The Firebase account gets the name as
 * "first last" (the form ProfileEditActivity splits again); the superhero name and the photo go to
 * the ComicFan user through UserUtil.createAccount. MainActivity then opens with "login" set to
 * true.
 */
public class CreateAccountActivity extends AppCompatActivity {

    private static final String TAG = CreateAccountActivity.class.getSimpleName();
    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int SELECT_FILE = 1;
    private EditText first;
    private EditText last;
    private EditText superHeroName;
    private EditText email;
    private EditText password;
    /**
     * Serves both as the tap target that opens the photo dialog and as the preview of the chosen
     * photo.
     */
    private ImageView upload;
    /**
     * The chosen photo; null until one is taken or picked.
     */
    private Bitmap photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);

        first = findViewById(R.id.field_first);
        last = findViewById(R.id.field_last);
        superHeroName = findViewById(R.id.field_superhero);
        email = findViewById(R.id.field_email);
        password = findViewById(R.id.field_password);
        upload = findViewById(R.id.upload_profile_image);
        Button createAccountButton = findViewById(R.id.create_account_button);

        upload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                getProfileImage();
            }
        });

        createAccountButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A user who is already signed in gets a dialog instead of a second account, and
                // the form is neither validated nor sent.
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    new AlertDialog.Builder(CreateAccountActivity.this, R.style.dialog)
                            .setTitle("Information")
                            .setMessage("Already signed in.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens MainActivity without the "login" extra that a newly
                                    // created account sets.
                                    startActivity(new Intent(CreateAccountActivity.this, MainActivity.class));
                                }
                            })
                            .show();
                    return;
                }
                // Validation runs before any network call, so a form with an empty required field
                // never reaches Firebase.
                if (!validateForm()) {
                    return;
                }
                createAccount();
            }
        });
    }

    private void createAccount() {
        // Both parts are trimmed and joined with one space, so " Bruce " and "Wayne " give "Bruce
        // Wayne".
        final String displayName = first.getText().toString().trim() + " " + last.getText().toString().trim();
        final String heroName = superHeroName.getText().toString().trim();
        // The photo is sent as a full-quality JPEG in Base64, as ProfileEditActivity sends it; no
        // photo sends null.
        String b64 = null;
        if (photo != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 100 keeps the most detail and makes the longest string, and Base64.DEFAULT
            // also breaks the output into lines.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            b64 = new String(Base64.encode(stream.toByteArray(), Base64.DEFAULT));
        }
        // b64 is assigned twice, so this final copy is what the anonymous callbacks below can
        // capture.
        final String encodedImage = b64;

        // The email is trimmed but the password is sent as typed, so leading or trailing spaces
        // are part of it.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email.getText().toString().trim(),
                password.getText().toString())
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d(TAG, "createUserWithEmail:onComplete:" + task.isSuccessful());
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "createUserWithEmail", task.getException());
                            // Shows the exception's own message when it has one, and a fixed text
                            // otherwise.
                            String message = task.getException() != null && task.getException().getMessage() != null
                                    ? task.getException().getMessage() : "Account creation failed.";
                            Snackbar.make(findViewById(android.R.id.content), message,
                                    Snackbar.LENGTH_LONG).show();
                            return;
                        }
                        // createAccount reads the display name from the Firebase user, so it runs
                        // once the profile update is done.
                        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                        UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                                .setDisplayName(displayName).build();
                        user.updateProfile(profileUpdates)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        // Runs when the profile update completes, whether or not
                                        // it succeeded; encodedImage is null when no photo was
                                        // chosen.
                                        UserUtil.getInstance().createAccount(
                                                (ComicfanApplication) CreateAccountActivity.this.getApplication(),
                                                heroName, encodedImage);
                                        Intent i = new Intent(CreateAccountActivity.this, MainActivity.class);
                                        // This is the same "login" extra that LoginActivity sets
                                        // after a successful sign-in.
                                        i.putExtra("login", true);
                                        startActivity(i);
                                    }
                                });
                    }
                });
    }

    /**
     * Marks every empty required field, so all errors show together. The superhero name and the
     * photo may be left out.
     */
    private boolean validateForm() {
        boolean valid = true;
        // Only these four fields are required. Each is trimmed before the check, so a password of
        // spaces alone counts as empty here, though createAccount would send it untrimmed. A
        // filled field has its earlier error cleared.
        for (EditText field : new EditText[]{first, last, email, password}) {
            if (TextUtils.isEmpty(field.getText().toString().trim())) {
                field.setError("Required.");
                valid = false;
            } else {
                field.setError(null);
            }
        }
        return valid;
    }

    /**
     * Offers camera, gallery or cancel.
     */
    private void getProfileImage() {
        // The click handler below matches these labels by their text, so renaming a label means
        // changing its check too.
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(CreateAccountActivity.this, R.style.dialog);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    // The captured image comes back through onActivityResult under REQUEST_CAMERA.
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                } else if (items[item].equals("Choose from Library")) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // The chooser lets the user pick any app that answers ACTION_GET_CONTENT for
                    // images, and the chosen Uri comes back under SELECT_FILE.
                    startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture leaves the current photo in place.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        // The extras check covers a camera result that carries no bundle. A result under any other
        // request code leaves bitmap null.
        if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
            // Without EXTRA_OUTPUT, the camera app returns only a small thumbnail in "data".
            bitmap = (Bitmap) data.getExtras().get("data");
        } else if (requestCode == SELECT_FILE && data.getData() != null) {
            try {
                // Loads the full-size image behind the Uri; a read failure is only logged and
                // leaves the current photo in place.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
            } catch (IOException e) {
                Log.w(TAG, e);
            }
        }
        // The field and the preview change together, so what is shown is what createAccount will
        // send.
        if (bitmap != null) {
            photo = bitmap;
            upload.setImageBitmap(bitmap);
        }
    }
}
