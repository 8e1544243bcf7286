/*
 * Runs the profile screen of the signed-in account. On create it fills the form from values stored
 * under PropertyDao.GLOBAL_USER, then posts a profile request and overwrites the form with the
 * server's answer. Points are fetched on every resume. Edits go out only after the edit menu item
 * is switched to submit and the user confirms. The avatar path runs from the permission check to
 * the camera or gallery, then to cropping, resizeAndSaveImage and uploadPhoto, with
 * cameraImagePath and uploadPhotoPath carrying file paths between activity results. The gender and
 * province fields are kept equal to the radio group and spinner by their listeners, and
 * updateProfile reads those fields, not the widgets.
 */
package com.melvolin.smarrt.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.h;
import com.a.a.n;
import com.a.a.r;
import com.a.a.s;
import com.b.a.g_2;
import com.b.a.h.b.g;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.network.SessionErrorListener;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service2.AnalyticsTracker;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.ui.content2.SingleInstanceActivity;
import com.melvolin.smarrt.ui.widget.Dialog2;
import com.melvolin.smarrt.ui.widget.MessageDialog;
import com.melvolin.smarrt.util.Logger;
import com.melvolin.smarrt.util.album.AlbumDirProvider;
import com.melvolin.smarrt.util.album.ExternalAlbumDirProvider;
import com.melvolin.smarrt.util.album.LegacyAlbumDirProvider;
import com.melvolin.smarrt.util.upload.UploadCallback;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single activity that also serves as the click listener for the date fields, avatar, history,
 * change-password and logout views registered in onCreate; onClick dispatches on the view id.
 */
public class ProfileActivity extends SingleInstanceActivity implements View.OnClickListener {
    /**
     * Used as the log tag and, in fetchPoints, as the request tag passed to postForm.
     */
    private static String TAG = "ProfileActivity";

    private ImageView avatarView;
    private TextView nameText;
    private TextView emailText;
    private TextView pointsText;
    private EditText nameEdit;
    private EditText countryCodeEdit;
    private EditText phoneEdit;
    private EditText dayEdit;
    private EditText monthEdit;
    private EditText yearEdit;
    private RadioGroup genderGroup;
    private Spinner provinceSpinner;

    private Toolbar toolbar;
    private SwipeRefreshLayout swipeContainer;
    private MenuItem editMenuItem;

    /**
     * Holds "M" or "F", set by the radio group listener in onCreate and by fetchProfile, and sent
     * as the gender parameter in updateProfile; it starts as "M" to match the male default.
     */
    private String gender = "M";
    /**
     * Display name of the selected province, written by the spinner's selection listener and sent
     * unchanged as the province parameter; empty until a selection event fires.
     */
    private String province = "";

    /**
     * Gets one entry per line read from provinces.csv, in the same order as provinceAdapter's
     * items.
     */
    private ArrayList<Integer> provinceIds;
    private ArrayAdapter<String> provinceAdapter;
    private AdapterView.OnItemSelectedListener provinceSelectedListener;
    /**
     * Assigned at the end of onCreate; getAlbumDirectory dereferences it, so photo file creation
     * must not run before onCreate finishes.
     */
    private AlbumDirProvider albumDirProvider = null;


    /**
     * Plain explicit intent with no extras; the screen reads everything it needs from PropertyDao.
     */
    public static Intent createIntent(Context ctx) {
        return new Intent(ctx, ProfileActivity.class);
    }

    /**
     * Reads the EXIF orientation of a local file, scales the image to fit a 600 by 600 box keeping
     * its aspect ratio, applies the rotation, and writes a JPEG into the app's files directory.
     * Returns a file URI to the result, or null when an IOException occurs.
     */
    private Uri resizeAndSaveImage(Uri sourcePhotoUri, String fileName) {
        Uri resultUri = null;

        try {
            // Stays 0 for normal or any unhandled orientation value, so those images are written
            // without rotation.
            int rotationData = 0;

            // ExifInterface and decodeFile both take sourcePhotoUri.getPath(), so the URI must be
            // a file URI whose path points at a readable file.
            ExifInterface exif = new ExifInterface(sourcePhotoUri.getPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationData = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationData = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    // Rotating by -90 degrees gives the same result as 270 degrees clockwise.
                    rotationData = -90;
                    break;
            }

            Bitmap bitmapSourceOrg = BitmapFactory.decodeFile(sourcePhotoUri.getPath());
            Matrix rotationMatrix = new Matrix();
            rotationMatrix.setRotate(rotationData);

            //Scale photo
            Matrix scalingMatrix = new Matrix();
            RectF fileRect = new RectF(0, 0, bitmapSourceOrg.getWidth(), bitmapSourceOrg.getHeight());
            RectF newRect = new RectF(0, 0, 600, 600);
            // CENTER picks the single scale that fits the whole source inside 600 by 600, and it
            // enlarges small images as well: a 3000 by 2000 photo gives min(600/3000, 600/2000) =
            // 0.2, and a 300 by 200 image gives min(2, 3) = 2; both end at 600 by 400.
            scalingMatrix.setRectToRect(fileRect, newRect, Matrix.ScaleToFit.CENTER);

            float[] m = new float[9];
            scalingMatrix.getValues(m);

            // Scale factors are read back from the matrix values and truncated by the int cast, so
            // 2000 x 0.2 yields 400.
            int newWidth = (int)(bitmapSourceOrg.getWidth() * m[Matrix.MSCALE_X]);
            int newHeight = (int)(bitmapSourceOrg.getHeight() * m[Matrix.MSCALE_Y]);
            Bitmap bitmapOutputScale = Bitmap.createScaledBitmap( bitmapSourceOrg, newWidth, newHeight, true);

            // Frees the full-size source before the rotated copy is allocated, so at most two
            // large bitmaps exist at once.
            bitmapSourceOrg.recycle();
            bitmapSourceOrg = null;

            // Rotation is done on the already-scaled bitmap; for 90 or -90 degrees width and
            // height swap, so the 600 by 400 example becomes 400 by 600.
            Bitmap bitmapOutput = Bitmap.createBitmap(bitmapOutputScale, 0, 0, bitmapOutputScale.getWidth(), bitmapOutputScale.getHeight(), rotationMatrix, false);
            bitmapOutputScale.recycle();
            bitmapOutputScale = null;

            // The fixed name means every avatar overwrites the same file in getFilesDir().
            File destImageFile = new File(this.getFilesDir(), fileName + ".jpg");
            FileOutputStream out = new FileOutputStream(destImageFile);

            // JPEG quality is 80 out of 100; the stream is closed before the URI is built from the
            // file.
            bitmapOutput.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            bitmapOutput.recycle();
            resultUri = Uri.fromFile(destImageFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return resultUri;
    }

    /**
     * Takes the URI returned by a_2.a(result), resizes that image into avatar.jpg, shows it in the
     * avatar view and starts the upload. onActivityResult calls this only when the result is
     * RESULT_OK.
     */
    private void handleCropResult(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            Uri destUri = resizeAndSaveImage(com.soundcloud.android.crop.a_2.a(result), "avatar");
            avatarView.setImageURI(null);  // reset so the view reloads the image
            avatarView.setImageURI(destUri);

            // uploadPhoto reads this field, so it has to be set before the upload call below.
            uploadPhotoPath = destUri.getPath();
            Logger.debug(TAG, "photoPathWillUpload - "+uploadPhotoPath);

            uploadPhoto();
        } else if (resultCode == 404) {
            Toast.makeText(this, com.soundcloud.android.crop.a_2.b(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the source URI and an output file named "cropped" in the cache directory to a_2.a,
     * then calls a() and a(this); the output name is fixed, so each run overwrites the previous
     * file.
     */
    private void startCrop(Uri source) {
        com.soundcloud.android.crop.a_2.a(source, Uri.fromFile(new File(this.getCacheDir(), "cropped")))
                .a()
                .a(this);
    }

    /**
     * Splits a "year-month-day" string on dashes into the three fields in that order; "1990-05-17"
     * puts 1990, 05 and 17 into the year, month and day fields.
     */
    private void fillBirthDate(String birthDate) {
        StringTokenizer splited;
        try {
            splited = new StringTokenizer(birthDate, "-");
            yearEdit.setText(splited.nextToken());
            monthEdit.setText(splited.nextToken());
            dayEdit.setText(splited.nextToken());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the form between read-only and editable and keeps the edit menu item in step. The
     * menu title it sets, "edit" or "submit", is the mode flag read by onOptionsItemSelected, so
     * the strings here and there must match.
     */
    private void setFormEnabled(boolean isEnabled) {
        nameEdit.setEnabled(isEnabled);
        countryCodeEdit.setEnabled(isEnabled);
        phoneEdit.setEnabled(isEnabled);
        dayEdit.setEnabled(isEnabled);
        monthEdit.setEnabled(isEnabled);
        yearEdit.setEnabled(isEnabled);
        provinceSpinner.setEnabled(isEnabled);
        // The spinner is also dimmed to 40% opacity when disabled.
        provinceSpinner.setAlpha(isEnabled ? 1f : 0.4f);
        // Each gender radio button is disabled on its own, since disabling only the group would
        // not stop the buttons from taking clicks.
        for (int i = 0; i < genderGroup.getChildCount(); i++) {
            genderGroup.getChildAt(i).setEnabled(isEnabled);
        }

        // In edit mode the item reads "submit" with the ic_edit icon; in read-only mode it reads
        // "edit" with the pencil icon. Before Lollipop the getDrawable call without a theme is
        // used.
        if (isEnabled) {
            // editMenuItem is null when onCreate calls this before the options menu exists; the
            // widgets are still toggled, and onCreateOptionsMenu later sets the "edit" state
            // itself.
            if (editMenuItem == null) return;
            editMenuItem.setTitle("submit");
            editMenuItem.setIcon(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? getResources().getDrawable(R.drawable.ic_edit)
                    : getResources().getDrawable(R.drawable.ic_edit, getTheme()));
        } else {
            if (editMenuItem == null) return;
            editMenuItem.setTitle("edit");
            editMenuItem.setIcon(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? getResources().getDrawable(R.drawable.ic_pencil)
                    : getResources().getDrawable(R.drawable.ic_pencil, getTheme()));
        }
    }

    /**
     * Posts the stored session id, username and user id to the logout URL after showing a progress
     * dialog. A status of "ok" clears the session and returns to MainActivity; any other status
     * shows the server's message in a dialog.
     */
    private void logout() {
        String username = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                getString(R.string.account_username_prop), "");
        final String user_id = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                getString(R.string.account_user_id_prop), "");
        String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                getString(R.string.account_session_id_prop), "");

        n.b_2<JSONObject> successListener = new n.b_2<JSONObject>() {
            @Override
            public void a(final JSONObject response) {
                Logger.debug(TAG, response.toString());
                try {
                    String status = response.getString("status");
                    if (status.equalsIgnoreCase("ok")) {
                        Application.getInstance().clearSession();
                        Intent intent = MainActivity.createIntent(Application.getInstance());
                        // The intent is started from the application object rather than an
                        // activity, which needs FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Application.getInstance().startActivity(intent);

                        // Analytics failures are swallowed so they cannot stop the finish() that
                        // follows.
                        try {
                            AnalyticsTracker.getInstance().sendEvent(AnalyticsTracker.events, AnalyticsTracker.logout, "user-" + user_id, -1);
                            Bundle bundle = new Bundle();
                            bundle.putString(AnalyticsTracker.userId, user_id);
                            AnalyticsTracker.getInstance().logFirebaseEvent(AnalyticsTracker.logout, bundle);
                        }catch(Exception e) {}

                        // Finishing after MainActivity is started removes this screen once the
                        // session has been cleared.
                        finish();
                    } else {
                        String alertMessage = getString(R.string.default_alert);
                        // Uses error.message from the response when an "error" object is present,
                        // otherwise the default alert text.
                        if(response.optJSONObject("error")!=null) alertMessage = response.getJSONObject("error").getString("message");

                        MessageDialog dialog = new MessageDialog(1, getString(R.string.dialog_title_info),
                                alertMessage);
                        Application.getInstance().showDialog(ProfileActivity.this, dialog,
                                getString(R.string.dialog_ok_btn));
                    }

                } catch (Exception e) {

                } finally {
                    Application.getInstance().dismissProgress(ProfileActivity.this);
                }
            }
        };

        // Dismisses the progress dialog and chooses the message by error class: r gives the
        // timeout text, com.a.a.j or h gives the no-connection text, anything else its own
        // message, or "Unknown Error!" when that message is null.
        n.a_2 errorListener = new n.a_2() {
            @Override
            public void a(s error) {
                Logger.error(TAG, error.toString());
                Application.getInstance().dismissProgress(ProfileActivity.this);
                String message = "Unknown Error!";
                if (error instanceof r) {
                    message = Application.getInstance().getString(R.string.error_timeout);
                } else if ((error instanceof com.a.a.j) || (error instanceof h)) {
                    message = Application.getInstance().getString(R.string.no_internet_connection);
                } else if (error.getMessage() != null) {
                    message = error.getMessage();
                }

                MessageDialog dialog = new MessageDialog(1, getString(R.string.dialog_title_alert), message);
                Application.getInstance().showDialog(ProfileActivity.this, dialog,
                        getString(R.string.dialog_ok_btn));
            }
        };

        // Both listeners dismiss this progress dialog, so every finished request closes it.
        Application.getInstance().showProgress(this, null);
        com.google.a.b.n params = com.google.a.b.n.i()
                .b("session_id", sessionId)
                .b("username", username)
                .b("user_id", user_id)
                .b();
        // The success listener reaches postForm only wrapped in a SessionErrorListener built with
        // this activity; "logout" is the request tag.
        ApiManager.getInstance().postForm("logout", ApiManager.getInstance().logoutUrl, new SessionErrorListener(this, successListener), errorListener, params);
    }
    /**
     * Selects the first adapter item whose name equals provinceName ignoring case; with no match
     * the spinner keeps its current selection. Needs setupProvinceSpinner to have created
     * provinceAdapter.
     */
    private void selectProvince(String provinceName) {
        for (int i = 0; i < provinceAdapter.getCount(); i++) {
            if (provinceName.equalsIgnoreCase(provinceAdapter.getItem(i))) {
                provinceSpinner.setSelection(i);
                break;
            }
        }
        // Refreshes the spinner views so the new selection shows even when the items themselves
        // did not change.
        provinceAdapter.notifyDataSetChanged();
    }

    /**
     * Validates the form and, when valid, posts the edited profile with the session credentials to
     * the profile-modify URL. On "ok" it stores the returned fullname and shows a dialog whose OK
     * button finishes the activity; other statuses show the server or default message.
     */
    private void updateProfile() {
        String username = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, 
            getString(R.string.account_username_prop), "");
        final String user_id = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, 
            getString(R.string.account_user_id_prop), "");
        String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, 
            getString(R.string.account_session_id_prop), "");

        n.b_2<JSONObject> successListener = new n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                Logger.debug(TAG, response.toString());
                try {
                    String status = response.getString("status");
                    if (status.equalsIgnoreCase("ok")) {
                        String fullname = response.getJSONObject("results").getString("fullname");
                        PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER,
                                ProfileActivity.this.getString(R.string.account_name_prop), fullname);

                        Dialog2.DialogButtonListener dialogButtonListener = new Dialog2.DialogButtonListener() {
                            @Override
                            public void onClick(Dialog2 dialog) {
                                dialog.dismiss();
                                finish();
                            }
                        };

                        MessageDialog dialog = new MessageDialog(1, getString(R.string.dialog_title_info),
                                getString(R.string.profile_updated));
                        Application.getInstance().showDialog(ProfileActivity.this, dialog,
                                getString(R.string.dialog_ok_btn), dialogButtonListener);

                        try {
                            AnalyticsTracker.getInstance().sendEvent(AnalyticsTracker.events, AnalyticsTracker.editProfile, "user-" + user_id, -1);
                            Bundle bundle = new Bundle();
                            bundle.putString(AnalyticsTracker.userId, user_id);
                            AnalyticsTracker.getInstance().logFirebaseEvent(AnalyticsTracker.editProfile, bundle);
                        }catch (Exception e) { e.printStackTrace(); }

                    } else {
                        String alertMessage = getString(R.string.default_alert);
                        if(response.optJSONObject("error")!=null) alertMessage = response.getJSONObject("error").getString("message");

                        MessageDialog dialog = new MessageDialog(1, getString(R.string.dialog_title_alert),
                                alertMessage);
                        Application.getInstance().showDialog(ProfileActivity.this, dialog,
                                getString(R.string.dialog_ok_btn));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Application.getInstance().dismissProgress(ProfileActivity.this);
                }
            }
        };

        n.a_2 errorListener = new n.a_2() {
            @Override
            public void a(s error) {
                Logger.error(TAG, error.toString());
                Application.getInstance().dismissProgress(ProfileActivity.this);
                String message = "Unknown Error!";
                if (error instanceof r) {
                    message = Application.getInstance().getString(R.string.error_timeout);
                } else if ((error instanceof com.a.a.j) || (error instanceof h)) {
                    message = Application.getInstance().getString(R.string.no_internet_connection);
                } else if (error.getMessage() != null) {
                    message = error.getMessage();
                }

                MessageDialog dialog = new MessageDialog(1, getString(R.string.dialog_title_alert), message);
                Application.getInstance().showDialog(ProfileActivity.this, dialog,
                        getString(R.string.dialog_ok_btn));
            }
        };

        // Values come from the widgets, except gender and province, which come from the fields
        // kept by the listeners.
        String fullname = nameEdit.getText().toString();
        String birthDate = getBirthDate();
        String inputtedCountryCodePhone = countryCodeEdit.getText().toString();
        String inputtedPhone = phoneEdit.getText().toString();
        String theProvince = province;

        // Country name and ISO code come from string resources, not from the form.
        String country_name = getString(R.string.country_name);
        String country_iso = getString(R.string.country_code);

        // Errors from an earlier attempt are cleared first, so only the current problems stay
        // marked.
        nameEdit.setError(null);
        phoneEdit.setError(null);

        boolean cancel = false;

        // All checks run before returning, so an empty name and an empty phone are both marked in
        // one pass.
        if (fullname.isEmpty()) {
            nameEdit.setError(getString(R.string.enter_name_alert));
            cancel = true;
        }

        if (inputtedPhone.isEmpty()) {
            phoneEdit.setError(getString(R.string.enter_phone_alert));
            cancel = true;
        }

        // A non-empty name may contain only ASCII letters, digits and spaces; "Ana-Maria" is
        // rejected. This check cannot overlap the empty-name check above.
        if (!fullname.isEmpty() && !fullname.matches("^[a-zA-Z0-9 ]*$")) {
            nameEdit.setError(getString(R.string.alpanumeric_name_alert));
            cancel = true;
        }

        // Returns before showProgress, so a failed validation leaves no progress dialog open and
        // sends nothing.
        if (cancel) {
            return;
        }

        // Removes a leading plus, then a leading copy of the typed country code, and puts the code
        // back in front. With code "62", input "+628123" becomes "628123", then "8123", then
        // "628123"; input "8123" also ends as "628123".
        String phoneNo = inputtedPhone;
        if (phoneNo.startsWith("+")) {
            phoneNo = phoneNo.substring(1, phoneNo.length());
        }
        // When the country code field is empty, only the plus is removed and the number is sent as
        // typed.
        if (!inputtedCountryCodePhone.isEmpty() && phoneNo.startsWith(inputtedCountryCodePhone)) {
            phoneNo = phoneNo.substring(inputtedCountryCodePhone.length(), phoneNo.length());
        }
        phoneNo = inputtedCountryCodePhone + phoneNo;

        String phone_number = phoneNo;

        // Shown only after validation passes; both listeners dismiss it.
        Application.getInstance().showProgress(this, null);
        // Birth date goes out as the joined field text with no date check, so empty fields send
        // "--"; address and city are always sent empty.
        com.google.a.b.n params = com.google.a.b.n.i()
                .b("session_id", sessionId)
                .b("username", username)
                .b("user_id", user_id)
                .b("fullname", fullname)
                .b("gender", gender)
                .b("birth_date", birthDate)
                .b("country_code", inputtedCountryCodePhone)
                .b("phone_number", phone_number)
                .b("address", "")
                .b("city", "")
                .b("province", theProvince)
                .b("country_name", country_name)
                .b("country_iso", country_iso)
                .b();
        // The request tag is "profile_modify"; the success listener is wrapped in a
        // SessionErrorListener like the other requests.
        ApiManager.getInstance().postForm("profile_modify", ApiManager.getInstance().profileModifyUrl, new SessionErrorListener(this, successListener), errorListener, params);
    }

    /**
     * Fills the form at once from the values stored for the account, so the screen has content
     * before fetchProfile's answer arrives. The local gender and province shadow the fields of the
     * same name.
     */
    private void populateFromAccount() {
        String email = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, 
            getString(R.string.account_email_prop), "");
        String fullname = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, 
            getString(R.string.account_name_prop), "");
        String phone = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, 
            getString(R.string.account_phone_prop), "");
        String province = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, 
            getString(R.string.account_province_prop), "");
        String birthDate = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, 
            getString(R.string.account_dob_prop), "");
        String gender = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, 
            getString(R.string.account_gender_prop), "");
        String countryCode = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, 
            getString(R.string.account_country_number_prop), "62");

        emailText.setText(email);
        nameText.setText(fullname);
        nameEdit.setText(fullname);
        // Needs the adapter filled by setupProvinceSpinner; the spinner's listener then copies the
        // matched name into the province field.
        selectProvince(province);

        if(birthDate != null && !birthDate.isEmpty()) fillBirthDate(birthDate);

        // check() fires the radio group listener set in onCreate, which updates the gender field;
        // anything other than "f" or "F" selects male.
        if(gender != null && gender.equalsIgnoreCase("f"))
            genderGroup.check(R.id.radio_female);
        else genderGroup.check(R.id.radio_male);

        if(countryCode != null) countryCodeEdit.setText(countryCode);

        // Shows the number without a leading plus or country code, since the code has its own
        // field: stored "+62811" with code "62" shows "811".
        if(phone != null && !phone.isEmpty()) {
            String phoneNo = phone;
            if (phoneNo.startsWith("+")) {
                phoneNo = phoneNo.substring(1, phoneNo.length());
            }
            if(countryCode != null && phoneNo.startsWith(countryCode)) {
                phoneNo = phoneNo.substring(countryCode.length(), phoneNo.length());
            }

            phoneEdit.setText(phoneNo);
        }
    }

    /**
     * Posts the session credentials to the profile URL and, on an "ok" status, writes the returned
     * values into the form and stores the picture URL. Other statuses change nothing. Both
     * listeners stop the refresh indicator and dismiss progress.
     */
    private void fetchProfile() {
        n.b_2<JSONObject> successListener = new n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                Logger.debug(TAG, response.toString());
                try {
                    String status = response.getString("status");
                    if (status.equalsIgnoreCase("ok")) {
                        // fullname and email are read with getString, so a response without them
                        // throws and the form is left unchanged.
                        JSONObject resultsObj = response.getJSONObject("results");

                        final String fullname = resultsObj.getString("fullname");
                        final String email = resultsObj.getString("email");

                        // Each optional value becomes null when the key is missing or holds JSON
                        // null, and the later UI steps skip null values.
                        final String gender = (!resultsObj.has("gender") || resultsObj.isNull("gender")) ? null :
                                resultsObj.getString("gender");
                        final String birth_date = (!resultsObj.has("birth_date") || resultsObj.isNull("birth_date")) ? null :
                                resultsObj.getString("birth_date");

                        final String phone_number = (!resultsObj.has("phone_number") || resultsObj.isNull("phone_number")) ? null :
                                resultsObj.getString("phone_number");

                        final String address = (!resultsObj.has("address") || resultsObj.isNull("address")) ? null :
                                resultsObj.getString("address");

                        final String city = (!resultsObj.has("city") || resultsObj.isNull("city")) ? null :
                                resultsObj.getString("city");

                        final String province = (!resultsObj.has("province") || resultsObj.isNull("province")) ? null :
                                resultsObj.getString("province");

                        final String country_name = (!resultsObj.has("country_name") || resultsObj.isNull("country_name")) ? null :
                                resultsObj.getString("country_name");

                        // default country code when the profile has none
                        final String country_code = (!resultsObj.has("country_code") || resultsObj.isNull("country_code")) ? "62" :
                                resultsObj.getString("country_code");

                        final String url_picture = (!resultsObj.has("url_picture") || resultsObj.isNull("url_picture")) ? null :
                                resultsObj.getString("url_picture");

                        // Values are parsed in the listener, and the widget updates are posted
                        // through postToMainThread.
                        Application.getInstance().postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                emailText.setText(email);
                                nameText.setText(fullname);
                                nameEdit.setText(fullname);

                                // country_code is never null here because of its "62" default, so
                                // the code field is always overwritten.
                                if(country_code != null) countryCodeEdit.setText(country_code);

                                // Same leading-plus and country-code stripping as
                                // populateFromAccount; an empty or missing number leaves the phone
                                // field as it was.
                                if(phone_number != null && !phone_number.isEmpty()) {
                                    String phoneNo = phone_number;
                                    if (phoneNo.startsWith("+")) {
                                        phoneNo = phoneNo.substring(1, phoneNo.length());
                                    }
                                    if(country_code != null && phoneNo.startsWith(country_code)) {
                                        phoneNo = phoneNo.substring(country_code.length(), phoneNo.length());
                                    }

                                    phoneEdit.setText(phoneNo);
                                }

                                // Sets the gender field directly as well as through the radio
                                // group listener, so it holds "F" or "M" even if no check change
                                // fires.
                                if(gender != null && gender.equalsIgnoreCase("f")) {
                                    genderGroup.check(R.id.radio_female);
                                    ProfileActivity.this.gender = "F";
                                } else {
                                    genderGroup.check(R.id.radio_male);
                                    ProfileActivity.this.gender = "M";
                                }

                                // A missing birth date leaves the date fields as
                                // populateFromAccount filled them.
                                if(birth_date != null) fillBirthDate(birth_date);

                                // A missing province leaves the spinner selection as it was.
                                if(province != null) selectProvince(province);

                                // The URL is stored under the profile photo property before the
                                // image request starts, whether or not the image loads.
                                if (url_picture != null && !url_picture.isEmpty()) {
                                    Logger.debug(TAG, "photo: "+url_picture);
                                    PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER,
                                            ProfileActivity.this.getString(R.string.account_profile_photo_url), url_picture);
                                    try {
                                        // The avatar drawable is passed twice in the chain, and
                                        // the bitmap delivered to the g callback is set on the
                                        // avatar view. Any exception from the request is
                                        // swallowed, so the rest of the profile still shows.
                                        g_2.a(ProfileActivity.this).a(url_picture).j().a(com.b.a.d.b.b_2.NONE)
                                                .a(true).b(R.drawable.avatar)
                                                .a(R.drawable.avatar).a(new g<Bitmap>(300, 300) {
                                            @Override
                                            public void a(Bitmap bitmap, com.b.a.h.a.c_2 anim) {
                                                avatarView.setImageBitmap(bitmap);
                                            }
                                        });
                                    } catch (Exception e) { }
                                }
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs once postToMainThread returns, whatever the status and even when
                    // parsing throws, so the indicators never stay on.
                    Application.getInstance().dismissProgress(ProfileActivity.this);
                    swipeContainer.setRefreshing(false);
                }
            }
        };

        // On failure the indicators are stopped but no message is shown, and the form keeps the
        // stored values.
        n.a_2 errorListener = new n.a_2() {
            @Override
            public void a(s error) {
                Logger.error(TAG, error.toString());
                Application.getInstance().dismissProgress(ProfileActivity.this);
                swipeContainer.setRefreshing(false);
            }
        };

        String username = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, 
            getString(R.string.account_username_prop), "");
        String user_id = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, 
            getString(R.string.account_user_id_prop), "");
        String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, 
            getString(R.string.account_session_id_prop), "");

        // The swipe layout is disabled in onCreate, so its refresh indicator here serves only as a
        // loading sign the code drives itself.
        swipeContainer.setRefreshing(true);
        com.google.a.b.n params = com.google.a.b.n.i()
                .b("username", username)
                .b("user_id", user_id)
                .b("session_id", sessionId)
                .b();
        // The request tag is "profile"; results reach successListener through a
        // SessionErrorListener.
        ApiManager.getInstance().postForm("profile", ApiManager.getInstance().profileUrl, new SessionErrorListener(this, successListener), errorListener, params);
    }

    /**
     * Joins the fields as "year-month-day"; with all fields empty the result is "--".
     */
    private String getBirthDate() {
        return yearEdit.getText().toString()+"-"+monthEdit.getText().toString()+"-"+dayEdit.getText().toString();
    }

    /**
     * Opens a DatePickerDialog starting at the date in the fields when the year field is filled,
     * and otherwise at the current month and day in 1985. The chosen date is written back into the
     * three fields.
     */
    private void showDatePicker() {
        try {
            b.a.a_2 date = b.a.a_2.a(TimeZone.getDefault());
            int pickerYear = 1985;
            // A leading dash means the year field is empty, as with "--", so the defaults are
            // kept.
            if (!getBirthDate().startsWith("-", 0)) {
                try {
                    date = new b.a.a_2(getBirthDate());
                    // When the field text fails to parse, the exception is only logged and the
                    // values set so far stay.
                    pickerYear = Integer.parseInt(yearEdit.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // DatePickerDialog counts months from zero, so one is taken from date.b() here and one
            // is added back in onDateSet.
            DatePickerDialog picker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // monthOfYear + 1 turns the picker's zero-based month back into 1 to 12 before
                    // formatting.
                    b.a.a_2 xDate = b.a.a_2.a(Integer.valueOf(year), Integer.valueOf(monthOfYear + 1), Integer.valueOf(dayOfMonth));
                    // The "DD", "MM" and "YYYY" patterns fill the day, month and year fields with
                    // the chosen date.
                    dayEdit.setText(xDate.a("DD", Locale.getDefault()));
                    monthEdit.setText(xDate.a("MM", Locale.getDefault()));
                    yearEdit.setText(xDate.a("YYYY", Locale.getDefault()));
                }
            }, pickerYear, date.b().intValue() - 1, date.c().intValue());

            picker.show();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the province adapter and selection listener, attaches them to the spinner, and fills
     * the adapter from the provinces.csv asset. Must run before populateFromAccount and
     * fetchProfile, which select provinces by name.
     */
    private void setupProvinceSpinner() {
        provinceIds = new ArrayList<>();

        // getView inflates a new spinner_item row on each call, without reusing convertView, and
        // writes the item text into it.
        provinceAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, R.id.spinner_text) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                String item = getItem(position);

                View v = LayoutInflater.from(getContext()).inflate(R.layout.spinner_item, parent, false);
                ((TextView) v.findViewById(R.id.spinner_text)).setText(item);

                return v;
            }
        };
        // The drop-down list uses the same spinner_item layout as the closed spinner.
        provinceAdapter.setDropDownViewResource(R.layout.spinner_item);

        // Each selection copies the item text into the province field, which updateProfile sends.
        provinceSelectedListener = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = (String) provinceSpinner.getItemAtPosition(position);
                ProfileActivity.this.province = item;

                // The row view can be null, so the text color is set only when a view is passed.
                if (view != null) {
                    ((TextView) view.findViewById(R.id.spinner_text)).setTextColor(getResources().getColor(R.color.black));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        };

        // The adapter is attached while still empty; each add() below updates the spinner.
        provinceSpinner.setAdapter(provinceAdapter);
        provinceSpinner.setSelection(0);
        provinceSpinner.setOnItemSelectedListener(provinceSelectedListener);
        BufferedReader is = null;
        // The reader is opened inside the try, so a missing asset is handled by the catch below.
        try {
            is = new BufferedReader(new InputStreamReader(getResources().getAssets().open("provinces.csv")));
            String line;
            while ((line = is.readLine()) != null) {
                // The display name is the second comma-separated column; a line without a comma
                // throws, and the catch then stops loading with the lines read so far kept.
                String[] r = line.split(",");
                String item = r[1];

                provinceIds.add(Integer.valueOf(1));
                provinceAdapter.add(item);
            }
        } catch (Exception excpt) {
            // Any read or parse failure is logged; the spinner keeps whatever entries were added
            // before it.
            Logger.error(TAG, excpt.getMessage());
        } finally {
            // The reader is closed in finally whether loading stopped normally or by an exception.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Sends the file at uploadPhotoPath with the stored user id, username and session id through
     * ApiManager.uploadPhoto. Success stores the path as the profile photo and shows a
     * confirmation dialog; errors show a toast when a message is given.
     */
    private void uploadPhoto() {
        String username = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, 
            getString(R.string.account_username_prop), "");
        String userId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, 
            getString(R.string.account_user_id_prop), "");
        String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, 
            getString(R.string.account_session_id_prop), "");
            
        // The refresh indicator stays on until one of the two callbacks turns it off.
        swipeContainer.setRefreshing(true);

        Logger.debug(TAG, "photoPathWillUpload - "+uploadPhotoPath);

        // uploadPhotoPath is the local avatar.jpg path set by handleCropResult just before this
        // call.
        ApiManager.getInstance().uploadPhoto(uploadPhotoPath, userId, username,
                sessionId, new UploadCallback() {
                    @Override
                    public void onError(String message) {
                        // A null message turns the indicator off without any toast.
                        swipeContainer.setRefreshing(false);
                        if (message != null) {
                            Toast.makeText(ProfileActivity.this, message, Toast.LENGTH_LONG).show();
                            Logger.debug(TAG, "error "+message);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        Logger.debug(TAG, result.toString());
                        try {
                            // The local file path, not a server URL, is stored under the profile
                            // photo property.
                            PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER,
                                    ProfileActivity.this.getString(R.string.account_profile_photo_url),
                                    ProfileActivity.this.uploadPhotoPath);

                            MessageDialog dialog = new MessageDialog(1, getString(R.string.dialog_title_info),
                                getString(R.string.photo_profile_updated));
                            Application.getInstance().showDialog(ProfileActivity.this, dialog,
                                    getString(R.string.dialog_ok_btn));
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            swipeContainer.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * Path of the file the camera app writes to; set before the camera starts and cleared in
     * onActivityResult after the crop is started.
     */
    private String cameraImagePath;
    /**
     * Path of the resized avatar file to upload, set by handleCropResult.
     */
    private String uploadPhotoPath;

    /**
     * Starts the camera for a full-size picture written into a new file in the album directory,
     * under request code 1. onActivityResult then crops the file named by cameraImagePath.
     */
    private void dispatchCameraIntent() {
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFileAndStorePath();
                    cameraImagePath = photoFile.getAbsolutePath();
                    // With EXTRA_OUTPUT the camera app writes to the given file, so the returned
                    // intent's data is not used for camera results.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    ex.printStackTrace();
                    // A null path makes onActivityResult skip the crop step for this capture.
                    cameraImagePath = null;
                }
            }

            // The intent is started even when no activity resolves it; the resulting exception is
            // caught and logged below.
            startActivityForResult(takePictureIntent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the file and records its absolute path in cameraImagePath.
     */
    private File createImageFileAndStorePath() throws IOException {
        // Create an image file name
        File image = createImageFile();
        this.cameraImagePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Creates an empty file named "IMG_", a timestamp in yyyyMMdd_HHmmss form, an underscore,
     * random digits and ".jpg", in the album directory.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File albumF = getAlbumDirectory();
        // File.createTempFile uses the default temporary directory when getAlbumDirectory returns
        // null.
        File imageF = File.createTempFile(imageFileName, ".jpg", albumF);

        Logger.debug(TAG, imageFileName+" "+albumF);

        return imageF;
    }

    /**
     * Returns the album directory from albumDirProvider, creating it when needed, while external
     * storage is mounted; otherwise returns the system data directory. Returns null when the
     * directory cannot be created.
     */
    private File getAlbumDirectory() {
        File storageDir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageDir = albumDirProvider.getDirectory(getString(R.string.album_name));

            if (storageDir != null) {
                // mkdirs also returns false for an existing directory, so exists() tells an
                // existing folder apart from a failed create.
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()) {
                        Logger.debug(TAG, "failed to create directory");
                        return null;
                    }
                }
            }

        } else {
            // Without mounted external storage the system data directory is used instead.
            storageDir = Environment.getDataDirectory();
            Logger.verbose(TAG, "external storage is not mounted READ/WRITE.");
        }

        return storageDir;
    }

    /**
     * Asks for write and read external storage and camera permissions. The photo source sheet
     * opens only once all are granted.
     */
    private void checkPermissions() {

        TedPermission.with(this)
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        showPhotoSourceSheet();
                    }

                    // Denial does nothing here beyond the denied message set on the builder below.
                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {

                    }
                })
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .check();
    }
    
    /**
     * Shows a bottom sheet titled "Take From" with the items of menu_take_photo.
     */
    private void showPhotoSourceSheet() {
        new com.cocosw.bottomsheet.c_2.a_2(this).a("Take From").a(R.menu.menu_take_photo).a(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which holds the id of the tapped menu item: take_camera calls
                // dispatchCameraIntent, take_galery calls a_2.b with this activity, and other ids
                // are ignored.
                switch (which) {
                    case R.id.take_camera:
                        dispatchCameraIntent();
                        break;
                    case R.id.take_galery:
                        com.soundcloud.android.crop.a_2.b(ProfileActivity.this);
                        break;
                    default:
                        break;
                }
            }
        }).a();

    }

    /**
     * Posts the session credentials to the points URL and shows the total_point of the first
     * result whose point_id is 0, storing it under the account points property. Errors are only
     * logged.
     */
    private void fetchPoints() {
        n.b_2<JSONObject> successListener = new n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                Logger.debug(TAG, response.toString());
                Application.getInstance().dismissProgress(ProfileActivity.this);

                try {
                    String status = response.getString("status");
                    if (status.equalsIgnoreCase("ok")) {
                        JSONArray arr = response.getJSONArray("results");

                        JSONObject p = null;
                        // The loop stops at the first entry with point_id 0; later entries are not
                        // read.
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject result = arr.getJSONObject(i);

                            final int point_id = result.getInt("point_id");
                            if (point_id == 0) {
                                p = result;
                                pointsText.setText(result.getString("total_point"));
                                break;
                            }
                        }

                        // When no entry has point_id 0, p stays null and the inner catch leaves
                        // the stored points value unchanged.
                        try {
                            PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER,
                                    ProfileActivity.this.getString(R.string.account_point_prop), p.getString("total_point"));
                        }catch (Exception e) {}
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Failures are only logged; the points text keeps its previous value.
        n.a_2 errorListener = new n.a_2() {
            @Override
            public void a(s error) {
                Logger.error(TAG, error.toString());
            }
        };

        String username = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, 
            getString(R.string.account_username_prop), "");
        String user_id = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, 
            getString(R.string.account_user_id_prop), "");
        String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, 
            getString(R.string.account_session_id_prop), "");

        com.google.a.b.n params = com.google.a.b.n.i()
                .b("username", username)
                .b("user_id", user_id)
                .b("session_id", sessionId)
                .b();
        // The request tag here is the class TAG rather than a request name.
        ApiManager.getInstance().postForm(TAG, ApiManager.getInstance().pointUrl, new SessionErrorListener(this, successListener), errorListener, params);
    }

    /**
     * Routes activity results by request code: the camera result goes on to cropping, results
     * under 6709 to handleCropResult, results under 9162 to cropping of the returned data URI, and
     * a successful change-password result closes this screen.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // cropped image
            case 6709:
                // Only RESULT_OK reaches handleCropResult, and any exception from it is logged.
                if (resultCode == RESULT_OK) {
                    try {
                        handleCropResult(resultCode, data);
                    } catch (Exception e) { e.printStackTrace(); }
                }
                break;
            // Code 2 is the change-password screen started in onClick; on success this screen
            // finishes too.
            case 2:
                if(resultCode == RESULT_OK) {
                    finish();
                }
                break;
            // Code 1 is the camera intent; the image is read from cameraImagePath, since the file
            // was passed as EXTRA_OUTPUT.
            case 1:
                Logger.debug(TAG, cameraImagePath+" "+(resultCode == RESULT_OK));
                if (cameraImagePath != null && resultCode == RESULT_OK) {
                    Uri imageUri = Uri.fromFile(new File(cameraImagePath));

                    startCrop(imageUri);

                    // Clearing the path keeps a later result from cropping the same file again.
                    cameraImagePath = null;
                }
                break;
            // image picked from the gallery
            case 9162:
                if (resultCode == RESULT_OK) {
                    // The URI from data.getData() is passed straight to startCrop.
                    startCrop(data.getData());
                }
                break;
            default:
                // Any other request code is only logged.
                Logger.warn(TAG, "onActivityResult : invalid request code");
        }
    }

    /**
     * Finishes directly without calling super; the toolbar's back arrow comes here too.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Handles the views registered in onCreate, dispatched by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.day_ed:
            case R.id.month_ed:
            case R.id.year_ed:
                // The date fields reach here only on devices where onCreate made them click-only.
                showDatePicker();
                break;
            case R.id.avatar:
                // Tapping the avatar starts the path of permission check, source sheet, camera or
                // gallery, crop and upload.
                checkPermissions();
                break;
            case R.id.ll_btn_history:
                startActivity(new Intent(this, HistoryActivity.class));
                break;
            case R.id.change_password_btn:
                // Code 2 lets onActivityResult close this screen after a successful change.
                startActivityForResult(ChangePasswordActivity.createIntent(this), 2);
                break;
            case R.id.logout_btn:
                // Logout runs only from the "Yes" button of the confirmation dialog; the "No"
                // callback does nothing.
                com.afollestad.materialdialogs.f_2.j positiveCallback = new com.afollestad.materialdialogs.f_2.j() {
                    @Override
                    public void a(com.afollestad.materialdialogs.f_2 dialog, com.afollestad.materialdialogs.b_2 which) {
                        logout();
                    }
                };

                com.afollestad.materialdialogs.f_2.j negativeCallback = new com.afollestad.materialdialogs.f_2.j() {
                    @Override
                    public void a(com.afollestad.materialdialogs.f_2 dialog, com.afollestad.materialdialogs.b_2 which) {
                    }
                };

                new com.afollestad.materialdialogs.f_2.a_2(this).a("Info")
                        .b(getString(R.string.logout_confirmation)).c("Yes").d("No")
                        .a(positiveCallback).b(negativeCallback).c();
                break;
        }
    }

    /**
     * Binds the views and listeners, fills the form from stored values, requests fresh profile
     * data, and leaves the form read-only. setupProvinceSpinner runs before populateFromAccount
     * and fetchProfile because both select provinces by name.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);

        // Keeps the soft keyboard hidden when the screen opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        avatarView = (ImageView)findViewById(R.id.avatar);
        emailText = (TextView) findViewById(R.id.email_tx);
        nameText = (TextView) findViewById(R.id.name_tx);
        pointsText = (TextView) findViewById(R.id.points_tx);
        nameEdit = (EditText)findViewById(R.id.name_ed);
        countryCodeEdit = (EditText)findViewById(R.id.country_code_ed);
        phoneEdit = (EditText)findViewById(R.id.phone_ed);
        dayEdit  = (EditText)findViewById(R.id.day_ed);
        monthEdit = (EditText)findViewById(R.id.month_ed);
        yearEdit = (EditText)findViewById(R.id.year_ed);
        genderGroup = (RadioGroup)findViewById(R.id.radio_group_gender);
        provinceSpinner = (Spinner)findViewById(R.id.state_spin);

        findViewById(R.id.ll_btn_history).setOnClickListener(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // Disabling the swipe layout stops pull-to-refresh; the code still turns its indicator on
        // and off.
        swipeContainer.setEnabled(false);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setElevation(0f);

        Application.getInstance().applyTransparentWindow(this);

        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        avatarView.setOnClickListener(this);

        // Keeps the gender field equal to the checked radio button; it is set before
        // populateFromAccount so the check() calls there update the field.
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_male) {
                    ProfileActivity.this.gender = "M";
                } else if (checkedId == R.id.radio_female) {
                    ProfileActivity.this.gender = "F";
                }
            }
        });

        // On models other than "E1000" the date fields are not focusable and open the date picker
        // when clicked.
        if(!android.os.Build.MODEL.equalsIgnoreCase("E1000")) {
            dayEdit.setFocusable(false);
            monthEdit.setFocusable(false);
            yearEdit.setFocusable(false);

            dayEdit.setOnClickListener(this);
            monthEdit.setOnClickListener(this);
            yearEdit.setOnClickListener(this);
        }else{
            // On the "E1000" model the fields stay typeable, and after two characters focus moves
            // from day to month and from month to year.
            dayEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if(dayEdit.length() > 1) {
                        monthEdit.requestFocus();
                    }
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start,int before, int count) { }
            });

            monthEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if(monthEdit.length() > 1) {
                        yearEdit.requestFocus();
                    }
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start,int before, int count) { }
            });
        }
        findViewById(R.id.logout_btn).setOnClickListener(this);

        // Runs before populateFromAccount and fetchProfile so province names can be matched.
        setupProvinceSpinner();

        populateFromAccount();
        // The stored values shown just above are replaced when this request returns "ok".
        fetchProfile();

        // Auth type "1", also the default, keeps the change-password button; any other value hides
        // it.
        String type = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, 
            getString(R.string.account_auth_type), "1");
        if(type.equalsIgnoreCase("1")) {
            findViewById(R.id.change_password_btn).setOnClickListener(this);
        }else {
            findViewById(R.id.change_password_btn).setVisibility(View.GONE);
        }

        // Must be set before any photo file is created, since getAlbumDirectory dereferences it.
        albumDirProvider = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? new ExternalAlbumDirProvider()
                : new LegacyAlbumDirProvider();

        // The menu does not exist yet, so only the fields are disabled here; onCreateOptionsMenu
        // gives the item its "edit" state.
        setFormEnabled(false);
    }

    /**
     * Hides menu_text and sets up menu_icon as the edit/submit toggle, starting in the "edit"
     * state with the pencil icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.options_menu_screen, menu);

        MenuItem menuText = menu.findItem(R.id.menu_text);
        menuText.setVisible(false);

        // The reference is kept so setFormEnabled and onOptionsItemSelected can read and change
        // this item's title.
        editMenuItem = menu.findItem(R.id.menu_icon);
        Drawable db = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                getResources().getDrawable(R.drawable.ic_pencil, getTheme()) :
                getResources().getDrawable(R.drawable.ic_pencil);
        editMenuItem.setTitle("edit");
        editMenuItem.setIcon(db);
        editMenuItem.setVisible(true);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles the back arrow and the edit/submit item, and returns true for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                finish();
                break;
            }
            case R.id.menu_icon: {
                // The title is the mode flag: "edit" unlocks the form, and any other title asks
                // for confirmation and then calls updateProfile.
                if (editMenuItem.getTitle().equals("edit")) {
                    setFormEnabled(true);
                } else {
                    com.afollestad.materialdialogs.f_2.j positiveCallback = new com.afollestad.materialdialogs.f_2.j() {
                        @Override
                        public void a(com.afollestad.materialdialogs.f_2 dialog, com.afollestad.materialdialogs.b_2 which) {
                            updateProfile();
                        }
                    };

                    com.afollestad.materialdialogs.f_2.j negativeCallback = new com.afollestad.materialdialogs.f_2.j() {
                        @Override
                        public void a(com.afollestad.materialdialogs.f_2 dialog, com.afollestad.materialdialogs.b_2 which) {
                        }
                    };

                    new com.afollestad.materialdialogs.f_2.a_2(this).a("Info")
                            .b(getString(R.string.update_profile_confirmation)).c("Yes").d("No")
                            .a(positiveCallback).b(negativeCallback).c();
                }

                break;
            }
        }

        // Returning true marks every menu selection as handled, including ids not listed above.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Finishes unless the stored account state is ACCOUNT_SIGNED_IN. A missing value defaults to
        // ACCOUNT_GUEST and so also finishes.
        String state = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, 
            getString(R.string.account_state_prop), PropertyDao.ACCOUNT_GUEST);
        if(!state.equalsIgnoreCase(PropertyDao.ACCOUNT_SIGNED_IN)) {
            finish();
        }

        // Points are fetched on every resume, so they are refreshed after returning from other
        // screens.
        fetchPoints();
    }
}
