/*
 * Serves as the app's entry screen, showing a full-screen background and offering Google,
 * Facebook, Twitter and email sign-in, account creation, and a way to explore without signing in
 * by swiping or tapping explore. onCreate wires every control, and the custom icons forward their
 * clicks to the SDK login buttons. Results from those SDKs and from Google's sign-in activity come
 * back through callbacks and onActivityResult, and are handed to SocialMediaUtil to sign in to
 * Firebase. A user already signed in to Firebase is sent straight to MainActivity. A progress
 * dialog is shown and dismissed by messages that onReceiveResult posts to dialogHandler, with the
 * waiting flag shared between them.
 */
package com.jalmelio.comicfan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalmelio.comicfan.listener.OnSwipeTouchListener;
import com.jalmelio.comicfan.model.ImageDimensions;
import com.jalmelio.comicfan.util.ComicFanUtil;
import com.jalmelio.comicfan.util.ImageUtil;
import com.jalmelio.comicfan.util.SocialMediaUtil;
import com.jalmelio.comicfan.util.UserUtil;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;

public class SplashScreenActivity extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener {
    private static int SPLASH_TIME_OUT = 6000;
    private static final String TAG = SplashScreenActivity.class.getSimpleName();
    private FirebaseAuth auth;
    private GoogleApiClient googleApiClient;
    /**
     * Request code that tags the Google sign-in activity result. onActivityResult matches on it,
     * so it must differ from any request code the Facebook and Twitter SDKs use.
     */
    private static final int RC_SIGN_IN = 9001;
    private FirebaseAuth.AuthStateListener authStateListener;
    private Tracker tracker;
    private CallbackManager facebookCallbackManager;
    private ImageView emailSignInButton;
    private LoginButton facebookSignInButton;
    private TwitterLoginButton twitterSignInButton;
    /**
     * Held weakly so this reference alone does not keep a dialog alive. It is null whenever no
     * dialog is being tracked.
     */
    private WeakReference<ProgressDialog> dialog;
    private Handler dialogHandler;
    //Indicates that background work in progress.
    private boolean waiting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Read once, only to choose the background image. The redirect at the end of onCreate asks
        // auth again.
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        LinearLayout splashView = findViewById(R.id.splash_view);
        SimpleDraweeView splashBackground = findViewById(R.id.splash_background);
        Button explore = findViewById(R.id.explore);
        Button createAccount = findViewById(R.id.create_account);
        ImageDimensions imageDimensions = new ImageDimensions();

        ImageView facebookButton = findViewById(R.id.facebook_button);
        ImageView twitterButton = findViewById(R.id.twitter_button);
        ImageView googleButton = findViewById(R.id.google_button);
        emailSignInButton = findViewById(R.id.email_sign_in_button);

        // Built on the main thread here, so every dialog show and dismiss runs on that thread even
        // when onReceiveResult is called from another one.
        dialogHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only a "show" message (case-insensitive) that arrives while idle opens a dialog.
                // Any other message, including a second "show" while waiting, falls through to the
                // dismiss branch. A message whose bundle lacks the "dialog" key is not handled
                // here.
                if (!waiting && msg.getData().getString("dialog").equalsIgnoreCase("show")) {
                    waiting = true;
                    dialog = null;
                    try {
                        // The dialog is indeterminate and has an empty title. If the activity
                        // window is already gone, the BadTokenException is only logged.
                        dialog = new WeakReference<>(ProgressDialog.show(SplashScreenActivity
                                .this, "", "Loading . . .", true));
                    } catch (WindowManager.BadTokenException e) {
                        Log.e(TAG, "Error", e);
                    }
                } else if (waiting && dialog != null && dialog.get() != null
                        && dialog.get().isShowing()) {
                    // The dialog's context wraps this activity, so it is unwrapped to check that
                    // the activity is not finishing. Dismissing a dialog whose window is already
                    // detached can throw IllegalArgumentException, which is logged.
                    Context context = ((ContextWrapper) dialog.get().getContext())
                            .getBaseContext();
                    if (context instanceof Activity) {
                        if (!((Activity) context).isFinishing()) {
                            try {
                                dialog.get().dismiss();
                            } catch (IllegalArgumentException e) {
                                Log.e(TAG, "Error", e);
                            }
                        }
                    }
                    // The tracked dialog and the flag are reset even when the dismiss was skipped,
                    // so the next "show" can open a fresh dialog.
                    dialog.clear();
                    waiting = false;
                    dialog = null;
                }
            }
        };

        TwitterAuthConfig authConfig = new TwitterAuthConfig(getString(R.string
                .twitter_consumer_key), getString(R.string.twitter_consumer_secret));
        // Fabric is set up with the Twitter kit and this app's consumer key and secret before the
        // Twitter login button is configured below.
        Fabric.with(this, new Twitter(authConfig));


        auth = FirebaseAuth.getInstance();

        // Only logs the sign-in state and refreshes the options menu. It is registered in onStart
        // and removed in onStop, so it fires only while the activity is visible.
        authStateListener = new FirebaseAuth.AuthStateListener() {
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
                // Makes the system rebuild the options menu so that it can reflect the new sign-in
                // state.
                invalidateOptionsMenu();
            }
        };

        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is passed as both the launching context and the connection-failure
                // listener that signInWithGoogle requires.
                signInWithGoogle(SplashScreenActivity.this);
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // facebookSignInButton is assigned further down in onCreate, but a click can only
                // arrive after onCreate returns, so the field is set by then.
                facebookSignInButton.performClick();
            }
        });

        // Initialize Facebook Login button
        facebookCallbackManager = CallbackManager.Factory.create();
        facebookSignInButton = findViewById(R.id.facebook_sign_in_button);
        facebookSignInButton.setTypeface(null, Typeface.BOLD);
        // Asks Facebook for the email and public profile permissions.
        facebookSignInButton.setReadPermissions("email", "public_profile");
        facebookSignInButton.registerCallback(facebookCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d(TAG, "facebook:onSuccess:" + loginResult);
                        // The Facebook access token is exchanged for a Firebase sign-in by
                        // SocialMediaUtil.
                        SocialMediaUtil.firebaseAuthWithFacebook(SplashScreenActivity.this,
                                loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "facebook:onCancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.d(TAG, "facebook:onError", error);
                    }
                });

        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                twitterSignInButton.performClick();
            }
        });

        twitterSignInButton = findViewById(R.id.twitter_sign_in_button);
        twitterSignInButton.setText(getResources().getText(R.string.action_sign_in_with_twitter));
        twitterSignInButton.setTypeface(null, Typeface.BOLD);
        twitterSignInButton.setTextSize(14.0f);
        // The getDrawable overload that takes a Theme only exists from API 21, so API 21 and below
        // use the older single-argument call.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            twitterSignInButton.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.twitter_box), null, null, null);
        } else {
            twitterSignInButton.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.twitter_box, null), null, null, null);
        }

        twitterSignInButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                Log.d(TAG, "twitterLogin:success" + result);
                // result.data is the TwitterSession whose token and secret are used for the
                // Firebase sign-in.
                SocialMediaUtil.firebaseAuthWithTwitter(SplashScreenActivity
                        .this, result.data);
            }

            @Override
            public void failure(TwitterException exception) {
                Log.w(TAG, "twitterLogin:failure", exception);
                Toast.makeText(SplashScreenActivity.this, "Authentication failed.",
                        Toast.LENGTH_SHORT).show();
            }
        });

        // The decode size for the background is the screen area available in pixels, not the size
        // of the view.
        imageDimensions.setHeight(ComicFanUtil.getAvailableHeightInPx(getApplicationContext()));
        imageDimensions.setWidth(ComicFanUtil.getAvailableWidthInPx(getApplicationContext()));

        // Signed-out users get the plain background, and signed-in users get the variant with
        // comic text.
        if (currentUser == null) {
            if (getResources().getConfiguration().orientation == Configuration
                    .ORIENTATION_PORTRAIT) {
                // The focus point is a fraction of the image size: (0.5, 0) keeps the top-centre
                // in view when the image is cropped, and landscape shifts it to 30% down the
                // image.
                splashBackground.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0f));
                ImageUtil.setUrlDrawable(splashBackground, R.drawable
                        .comicfan_background_portrait, imageDimensions);
            } else {
                splashBackground.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0.3f));
                ImageUtil.setUrlDrawable(splashBackground, R.drawable
                        .comicfan_background_portrait, imageDimensions);
            }
        } else {
            if (getResources().getConfiguration().orientation == Configuration
                    .ORIENTATION_PORTRAIT) {
                splashBackground.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0f));
                ImageUtil.setUrlDrawable(splashBackground, R.drawable
                        .comicfan_background_portrait_comic_text, imageDimensions);
            } else {
                splashBackground.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0.3f));
                ImageUtil.setUrlDrawable(splashBackground, R.drawable
                        .comicfan_background_portrait_comic_text, imageDimensions);
            }
        }


        // A swipe in any of the four directions goes to MainActivity, just like the explore
        // button.
        splashView.setOnTouchListener(new OnSwipeTouchListener(getApplicationContext()) {

            public boolean onTouch(View v, MotionEvent event) {
                // Delegates to the base listener so that it can detect the fling and call the
                // onSwipe callbacks below.
                return super.onTouch(v, event);
            }

            public void onSwipeRight() {
                SplashScreenActivity.this.onSwipe();
            }

            public void onSwipeLeft() {
                SplashScreenActivity.this.onSwipe();
            }

            public void onSwipeTop() {
                SplashScreenActivity.this.onSwipe();
            }

            public void onSwipeBottom() {
                SplashScreenActivity.this.onSwipe();
            }

        });


        emailSignInButton.setOnClickListener(new View.OnClickListener(){
            public void onClick (View v){
                Intent i;
                Log.d(TAG, "login");
                FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                if (firebaseUser != null){
                    // The dialog's OK button is what opens MainActivity for a user who is already
                    // signed in.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(SplashScreenActivity.this, R.style.dialog);
                    alertDialog.setTitle("Information")
                            .setMessage("Already signed in.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
                                    startActivity(i);
                                }
                            })
                            .show();
                    // In this branch the intent is built but never started, because the check
                    // below starts it only for a signed-out user.
                    i = new Intent(SplashScreenActivity.this, MainActivity.class);
                } else {
                    i = new Intent(SplashScreenActivity.this, LoginActivity.class);
                    i.putExtra("activity", "splash");
                }
                // A signed-in user goes on from the dialog's OK instead.
                if (firebaseUser == null){
                    startActivity(i);
                }
            }
        });


        // Follows the same flow as the email sign-in button, except that a signed-out user goes to
        // CreateAccountActivity.
        createAccount.setOnClickListener(new View.OnClickListener(){
            public void onClick (View v){
                Intent i;
                Log.d(TAG, "login");
                FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                if (firebaseUser != null){
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(SplashScreenActivity.this, R.style.dialog);
                    alertDialog.setTitle("Information")
                            .setMessage("Already signed in.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
                                    startActivity(i);
                                }
                            })
                            .show();
                    i = new Intent(SplashScreenActivity.this, MainActivity.class);
                } else{
                    i = new Intent(SplashScreenActivity.this, CreateAccountActivity.class);
                    i.putExtra("activity", "splash");
                }
                // A signed-in user goes on from the dialog's OK instead.
                if (firebaseUser == null){
                    startActivity(i);
                }
            }
        });

        explore.setOnClickListener(new View.OnClickListener(){
            public void onClick (View v){
                onSwipe();
            }
        });
        // A user already signed in is forwarded to MainActivity at once, with the extra "splash"
        // set to true. This activity is not finished here.
        if (auth.getCurrentUser() != null){
            UserUtil.getInstance().signIn();
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("splash", true);
            startActivity(i);
        }
    }

    /**
     * Starts Google sign-in by building a new GoogleApiClient and launching Google's sign-in
     * activity, whose result returns with RC_SIGN_IN. The context argument must be a
     * FragmentActivity that also implements OnConnectionFailedListener, or the cast below throws
     * ClassCastException.
     */
    public void signInWithGoogle(AppCompatActivity context){
        if (googleApiClient != null) {
            // An activity can auto-manage only one client for the default id. Releasing the
            // previous client lets a repeated tap build a new one without an
            // IllegalStateException.
            googleApiClient.stopAutoManage(SplashScreenActivity.this);
            googleApiClient.disconnect();
        }
        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        googleApiClient = new GoogleApiClient.Builder(context)
                .enableAutoManage(context /* FragmentActivity */,
                        (GoogleApiClient.OnConnectionFailedListener) context /*OnConnectionFailedListener */)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // The result is delivered to the activity passed in, so onActivityResult below sees it
        // only when that activity is this one.
        context.startActivityForResult(signInIntent, RC_SIGN_IN);

    }

    /**
     * Opens MainActivity without any sign-in. It is used by every swipe direction and by the
     * explore button.
     */
    private void onSwipe(){
        Log.d(TAG, "Left swipe");
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This is paired with the removal in onStop, so the listener is registered only while the
        // activity is started.
        auth.addAuthStateListener(authStateListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pass the activity result to the login buttons.
        twitterSignInButton.onActivityResult(requestCode, resultCode, data);
        // Every result is offered to both SDKs, and each one acts only on request codes that
        // belong to it.
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // Parses Google's result intent. On failure, the status message is shown in a dialog
            // that only closes itself.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = result.getSignInAccount();
                SocialMediaUtil.firebaseAuthWithGoogle(SplashScreenActivity.this, account);
            } else {
                // Google Sign In failed
                android.support.v7.app.AlertDialog.Builder builder = new android
                        .support.v7.app.AlertDialog.Builder(this, R.style.dialog);
                builder.setTitle("Authentication Failed");
                builder.setMessage(result.getStatus().getStatusMessage());
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Shows/hides the progress dialog.
     *
     * @param code          0 to show the dialog, 1 to dismiss it
     */
    public void onReceiveResult(int code) {
        // Codes other than 0 and 1 are ignored. Both cases go through dialogHandler rather than
        // touching the dialog directly.
        switch (code) {
            case 0:
                showProgressDialog();
                break;
            case 1:
                dismissProgressDialog();
                break;
        }
    }

    private void showProgressDialog() {
        // The handler reads the action from the bundle key "dialog", and only the value "show" can
        // open a dialog.
        Bundle bundle = new Bundle();
        bundle.putString("dialog", "show");
        Message message = new Message();
        message.setData(bundle);
        if (dialogHandler != null) {
            dialogHandler.sendMessage(message);
        }
    }

    /**
     * Any action value other than "show" is handled as a dismiss, but the literal "dismiss" is
     * used here to make the intent clear.
     */
    private void dismissProgressDialog() {
        Bundle bundle = new Bundle();
        bundle.putString("dialog", "dismiss");
        Message message = new Message();
        message.setData(bundle);
        if (dialogHandler != null) {
            dialogHandler.sendMessage(message);
        }
    }

    private void restoreProgress(Bundle data) {
        waiting = data.getBoolean("waiting");
        if (waiting) {
            try {
                if (dialog != null && dialog.get() != null) {
                    dialog.get().dismiss();
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception: ", e);
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.dialog);
        alertDialog.setTitle("Warning")
                .setMessage("Google Play Services error.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (authStateListener != null) {
            // Removes the listener added in onStart. The null check covers a stop that happens
            // before onCreate assigned the listener.
            auth.removeAuthStateListener(authStateListener);
        }
        if (googleApiClient != null) {
            // Releases the Google client when the activity leaves the screen. The field is not
            // cleared, so onDestroy repeats the same calls on the same client.
            googleApiClient.stopAutoManage(SplashScreenActivity.this);
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onUserInteraction() {
        // Every touch, key or trackball event on this activity is also reported to the application
        // object through touch().
        super.onUserInteraction();
        ((ComicfanApplication) getApplication()).touch();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (googleApiClient != null) {
            googleApiClient.stopAutoManage(SplashScreenActivity.this);
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The Google client is released as soon as the activity loses the foreground.
        // signInWithGoogle builds a new one on the next tap.
        if (googleApiClient != null) {
            googleApiClient.stopAutoManage(SplashScreenActivity.this);
            googleApiClient.disconnect();
        }
    }

}
