/*
 * Edit-profile form that is prefilled from the Firebase user and UserUtil. A photo picker (camera
 * or gallery) puts a Bitmap into the upload ImageView. The submit button validates the form, sends
 * name, email and password changes to Firebase, and sends the superhero name and a Base64 image
 * through UserUtil.updateAccount, then opens ProfileActivity. The upload view's drawable is the
 * shared state: onCreate and both result handlers write it, and the submit handler reads it.
 * userChoosenTask records the picker choice so onRequestPermissionsResult can launch it again
 * after a permission grant.
 */
package com.jalmelio.comicfan;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.service.ApiRequestService;
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.jalmelio.comicfan.util.ImageUtil;
import com.jalmelio.comicfan.util.UserUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ProfileEditActivity extends ComicfanBaseActivity {

    /**
     * Log tag used for every Log call in this activity.
     */
    private static final String TAG = "ProfileEditActivity";
    private Tracker mTracker;
    /**
     * Created in onCreate; it only logs the auth state and refreshes the options menu. onPause and
     * onStop each pass it to removeAuthStateListener.
     */
    private FirebaseAuth.AuthStateListener authListener;
    private FirebaseAuth mAuth;
    private TextInputEditText first;
    private TextInputEditText last;
    private TextInputEditText email;
    private TextInputEditText password;
    private TextInputEditText superHeroName;
    private Button updateAccountButton;
    private ImageView upload;
    /**
     * Request codes for startActivityForResult, told apart in onActivityResult. The permission
     * request also uses 1, but that arrives through onRequestPermissionsResult, so it cannot be
     * mistaken for SELECT_FILE.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int SELECT_FILE = 1;
    /**
     * Holds "Take Photo" or "Choose from Gallery" once the picker has been used, and is null
     * before that. onRequestPermissionsResult compares it against these exact strings.
     */
    private String userChoosenTask;
    private ComicfanApplication application;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        ImageDimensions dims = new ImageDimensions();
        dims.setHeight(ComicFanUtil.convertDpToPixels(150, getResources()));
        dims.setWidth(ComicFanUtil.convertDpToPixels(150, getResources()));
        application = (ComicfanApplication)this.getApplication();
        mTracker = application.getTracker(0);
        mAuth = FirebaseAuth.getInstance();
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    Log.d(TAG, "onAuthStateChanged:signed_in:" + user.getUid());

                } else {
                    // User is signed out
                    Log.d(TAG, "onAuthStateChanged:signed_out");
                }
                // Makes the options menu rebuild so it reflects the new signed-in or signed-out
                // state.
                invalidateOptionsMenu();
            }
        };
        // Requires a signed-in user whose display name is not null, because the name is split
        // right away.
        final FirebaseUser user = mAuth.getCurrentUser();
        upload = findViewById(R.id.upload_profile_image);
        first = findViewById(R.id.field_first);
        last = findViewById(R.id.field_last);
        superHeroName = findViewById(R.id.field_superhero);
        email = findViewById(R.id.field_email);
        password = findViewById(R.id.field_password);
        updateAccountButton = findViewById(R.id.create_account_button);
        // Only the first two space-separated words are loaded, so "Peter Benjamin Parker" fills
        // "Peter" and "Benjamin"; a one-word name leaves the last name empty.
        String[] names = user.getDisplayName().split(" ");
        first.setText(names[0]);
        last.setText(names.length > 1 ? names[1] : "");
        // Image source priority: the image stored in UserUtil (thumbnail type) first, otherwise
        // the Firebase photo URL.
        if(UserUtil.getInstance().getImage() != null){
            ImageUtil.setUrlDrawable(this.getResources(), UserUtil.getInstance().getImage(), null, upload, ImageUtil.IMAGE_TYPE_THUMBNAIL);
        } else if(user.getPhotoUrl() != null){
            ImageUtil.setUrlDrawable(upload, user.getPhotoUrl().toString());
        }
        if(UserUtil.getInstance().getEmail() != null){
            email.setText(UserUtil.getInstance().getEmail());
        }
        if(UserUtil.getInstance().getSuperHeroName() != null && !UserUtil.getInstance().getSuperHeroName().isEmpty()){
            superHeroName.setText(UserUtil.getInstance().getSuperHeroName());
        }
        // The stored image is also decoded to a Bitmap and set as a BitmapDrawable. The submit
        // handler casts the view's drawable to BitmapDrawable, so the view needs one before the
        // image can be re-encoded.
        if(UserUtil.getInstance().getImage() != null){
            BitmapDrawable drawable = new BitmapDrawable(this.getResources(), ImageUtil.getBitmapFromImage(this, UserUtil.getInstance().getImage(), null, ImageUtil.IMAGE_TYPE_MAIN));
            upload.setImageDrawable(drawable);
        }
        // The container, the text label and the image itself all open the same photo picker.
        findViewById(R.id.upload_profile_image_container).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                getProfileImage();
            }
        });
        findViewById(R.id.upload_profile_text).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                getProfileImage();
            }
        });
        upload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                getProfileImage();
            }
        });
        updateAccountButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String b64 = null;
                // The user is read again at click time rather than reusing the one captured in
                // onCreate.
                final FirebaseUser user = mAuth.getCurrentUser();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                Log.d(TAG, "updateAccount:" + user.getUid());
                // Validation runs before STATUS_RUNNING is reported, so a rejected form sends no
                // status at all.
                if(!validateForm()) {
                    return;
                }
                onReceiveResult(ApiRequestService.STATUS_RUNNING);
                // The current drawable must be a BitmapDrawable. It is re-encoded as JPEG at full
                // quality, then Base64 with DEFAULT flags, which inserts line breaks. When no
                // drawable or no bitmap (a photo that could not be read) is set, b64 stays null.
                if(upload.getDrawable() != null && ((BitmapDrawable) upload.getDrawable()).getBitmap() != null) {
                    Bitmap bitmap = ((BitmapDrawable) upload.getDrawable()).getBitmap();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    b64 = new String(Base64.encode(stream.toByteArray(), Base64.DEFAULT));
                }
                // The display name is rebuilt as first + " " + last. "Peter" and "Parker" give
                // "Peter Parker"; an empty last name leaves a trailing space, as in "Peter ".
                UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                        .setDisplayName(first.getText().toString() + " " + last.getText().toString()).build();
                // The superhero name is written to the singleton at once, before the account
                // update below is sent.
                UserUtil.getInstance().setSuperHeroName(superHeroName.getText().toString());
                // The three Firebase updates are asynchronous: a success is logged, and a failed
                // email or password update shows its reason in a toast. The code below does not
                // wait for them: the snackbar and navigation happen immediately.
                user.updateProfile(profileUpdates)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    Log.d(TAG, "User profile updated.");
                                }
                            }
                        });
                 // An empty email field skips the Firebase email update, so the current address is
                 // kept.
                 if(email.getText().toString() != null && !email.getText().toString().isEmpty()) {
                     user.updateEmail(email.getText().toString())
                             .addOnCompleteListener(new OnCompleteListener<Void>() {
                                 @Override
                                 public void onComplete(@NonNull Task<Void> task) {
                                     if (task.isSuccessful()) {
                                         Log.d(TAG, "User email address updated.");
                                     } else {
                                         Toast.makeText(ProfileEditActivity.this, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                                     }
                                 }
                             });
                }
                // An empty password field means the current password is left unchanged.
                if(password.getText().toString() != null && !password.getText().toString().isEmpty()) {
                    user.updatePassword(password.getText().toString())
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        Log.d(TAG, "User password updated.");
                                    } else {
                                        Toast.makeText(ProfileEditActivity.this, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                }
                // b64 is null when the view has no bitmap.
                UserUtil.getInstance().updateAccount((ComicfanApplication) ProfileEditActivity.this.getApplication(),
                        superHeroName.getText().toString(), b64);
                Snackbar.make(findViewById(R.id.drawer_layout),
                        "Account has been updated.",
                        Snackbar.LENGTH_LONG).show();
                // A new ProfileActivity is started and this activity is not finished, so it stays
                // on the back stack.
                ProfileEditActivity.this.startActivity(new Intent(ProfileEditActivity.this, ProfileActivity.class));
                onReceiveResult(ApiRequestService.STATUS_FINISHED);
            }
        });
    }

    /**
     * Each resume counts a screen view for both analytics services, then calls the application's
     * static screen-view counter and interstitial display.
     */
    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("profile_edit");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        application.getFirebaseAnalytics().setCurrentScreen(this, "profile_edit", null);
        ComicfanApplication.addScreenView();
        ComicfanApplication.showInterstitial();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check keeps removeAuthStateListener from receiving null.
        if (authListener != null) {
            mAuth.removeAuthStateListener(authListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (authListener != null) {
            mAuth.removeAuthStateListener(authListener);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }
    @Override
    public void onDestroy() {
        mTracker = null;
        super.onDestroy();
    }
    /**
     * Handles only request code 1, the storage permission request made in getProfileImage. A grant
     * launches the saved choice again. A denial shows the message stored as the "deny_message"
     * extra on this activity's intent.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty grantResults array, which Android delivers when the request is
                // interrupted, is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (userChoosenTask.equals("Take Photo"))
                        cameraIntent();
                    else if (userChoosenTask.equals("Choose from Gallery"))
                        galleryIntent();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProfileEditActivity.this, R.style.dialog);
                    builder.setMessage(getIntent().getStringExtra("deny_message"));
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    // Not cancelable, so the user must tap OK to close the denial message.
                    builder.setCancelable(false);
                    builder.show();
                }
                break;
        }
    }
    /**
     * Each check either sets "Required." on its field or clears the field's error. All checks run
     * even after one fails, so every error appears at once. The method returns false if any check
     * set an error.
     */
    private boolean validateForm() {
        boolean valid = true;
        if (TextUtils.isEmpty(first.getText().toString())) {
            ((EditText)findViewById(R.id.field_first)).setError("Required.");
            valid = false;
        } else {
            ((EditText)findViewById(R.id.field_first)).setError(null);
        }
        if (TextUtils.isEmpty(last.toString())) {
            ((EditText)findViewById(R.id.field_last)).setError("Required.");
            valid = false;
        } else {
            ((EditText)findViewById(R.id.field_last)).setError(null);
        }
        if (TextUtils.isEmpty(email.toString())) {
            ((EditText)findViewById(R.id.field_email)).setError("Required.");
            valid = false;
        } else {
            ((EditText)findViewById(R.id.field_email)).setError(null);
        }
        if (TextUtils.isEmpty(password.toString())) {
            ((EditText)findViewById(R.id.field_password)).setError("Required.");
            valid = false;
        } else {
            ((EditText)findViewById(R.id.field_password)).setError(null);
        }
        return valid;
    }
    /**
     * Shows a three-item dialog. On Android M and later, it first stores the denial message and
     * requests READ_EXTERNAL_STORAGE only when the permission is missing and no rationale is due.
     * The chosen action then starts straight away without waiting for the permission result. The
     * "Choose from Library" item is recorded as "Choose from Gallery", the string
     * onRequestPermissionsResult checks.
     */
    private void getProfileImage(){
        final CharSequence[] items = { "Take Photo", "Choose from Library", "Cancel" };
        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileEditActivity.this, R.style.dialog);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    getIntent().putExtra("deny_message", "External storage permission is required.");
                    if (ContextCompat.checkSelfPermission(ProfileEditActivity.this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                            && !ActivityCompat.shouldShowRequestPermissionRationale(ProfileEditActivity.this, "android.permission.READ_EXTERNAL_STORAGE")) {
                        ActivityCompat.requestPermissions(ProfileEditActivity.this, new String[] {"android.permission.READ_EXTERNAL_STORAGE"}, 1);
                    }
                }
                if (items[item].equals("Take Photo")) {
                    userChoosenTask ="Take Photo";
                    cameraIntent();
                } else if (items[item].equals("Choose from Library")) {
                    userChoosenTask ="Choose from Gallery";
                    galleryIntent();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }


    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    /**
     * No output URI is supplied, so the camera app returns only a small bitmap in the "data"
     * extra, which onCaptureImageResult reads.
     */
    private void cameraIntent()
    {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is ignored and the current image stays in place.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
            else if (requestCode == REQUEST_CAMERA)
                onCaptureImageResult(data);
        }
    }

    /**
     * The captured bitmap is compressed to JPEG at quality 90 and written to a file named after
     * the current time in milliseconds, in the external storage root. Write errors are only
     * logged; the bitmap is still shown either way.
     */
    private void onCaptureImageResult(Intent data) {
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        File destination = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");

        FileOutputStream fo;
        try {
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
                    Log.w(TAG, e);
        } catch (IOException e) {
                    Log.w(TAG, e);
        }
        // The view gets the in-memory bitmap, not the saved file. The submit handler later
        // re-encodes this bitmap at quality 100.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(this.getResources(), thumbnail);
        upload.setImageDrawable(bitmapDrawable);
    }

    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(Intent data) {

        // bm stays null when data is null or decoding throws. The drawable then holds no bitmap,
        // which the submit handler treats as no image.
        Bitmap bm = null;
        if (data != null) {
            try {
                bm = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BitmapDrawable bitmapDrawable = new BitmapDrawable(this.getResources(), bm);
        upload.setImageDrawable(bitmapDrawable);
    }
}
