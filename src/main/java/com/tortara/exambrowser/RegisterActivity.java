/*
 * Registers a new admin account as a document in the Firestore "users" collection, with the chosen
 * username as the document ID. Text watchers check input as it is typed. The username is looked up
 * in Firestore once typing pauses for 500 ms, and the two password fields are compared on every
 * edit. The results go into the isUsernameExist and isPasswordVerif flags. The register button
 * reads those flags and the loading flag, checks the other fields in a fixed order, writes a User
 * holding random access codes and the Base64 form of the password, and opens AdminLoginActivity on
 * success.
 */
package com.tortara.exambrowser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.tortara.exambrowser.Model.User;

import java.util.UUID;

@Keep
public class RegisterActivity extends AppCompatActivity {

    /**
     * Firestore handle set in onCreate and shared by the username lookup and the final write.
     */
    public FirebaseFirestore remoteDB;

    /**
     * The pending debounced username check, held so the next edit can cancel it with
     * removeCallbacks before posting a new one.
     */
    public Runnable workRunnable;

    public EditText username, pass, pass_verif, nama_sek, nama_gur, link;
    public Button bt_login;

    /**
     * Bound to the main looper, so the delayed username check runs on the UI thread and may touch
     * the views directly.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * True from the start of a username lookup until its first snapshot arrives. The button
     * refuses to register meanwhile, so it does not act on an isUsernameExist value from an
     * earlier name.
     */
    public boolean loading = false;
    /**
     * True means the username cannot be used: it is empty, 6 characters or fewer, contains "/",
     * already exists in Firestore, or the lookup gave no snapshot. It starts false before any
     * lookup, which is why the button also checks the length itself.
     */
    public boolean isUsernameExist;
    /**
     * True only when the last edit to either password field left it longer than 6 characters and
     * equal to the other field.
     */
    public boolean isPasswordVerif;

    /**
     * Built only when every check passes, just before the write.
     */
    public User user;

    /**
     * The username watcher and the button listener are attached only if a network was available
     * when the activity was created. The password watchers are always attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        bt_login = findViewById(R.id.bt_login);
        username = findViewById(R.id.et_username);
        pass     = findViewById(R.id.et_password);
        pass_verif = findViewById(R.id.et_pass_verif);
        nama_sek = findViewById(R.id.et_school_name);
        nama_gur = findViewById(R.id.et_nama_guru);
        link = findViewById(R.id.et_link);

        remoteDB = FirebaseFirestore.getInstance();

        if (DetectConnection.isNetworkStatusAvialable(RegisterActivity.this)) {
            username.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Clearing the field marks the username unusable at once, without waiting for
                    // the debounced check.
                    if (charSequence.toString().length() == 0) {
                        username.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0);
                        isUsernameExist = true;
                    } else {
                        username.setCompoundDrawables(null, null, null, null);
                        // Non-empty text shows a neutral icon until the debounced lookup replaces
                        // it with a check or error icon.
                        username.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_new_releases, 0);
                    }
                }

                @Override
                public void afterTextChanged(final Editable editable) {
                    // Debounce: only look up the username once typing pauses
                    handler.removeCallbacks(workRunnable);
                    // Each keystroke replaces the runnable. Typing "teacher1" quickly posts eight
                    // checks and cancels seven, so only the check 500 ms after the last key runs.
                    workRunnable = () -> {
                        // Lengths up to 6 fail, so "abcdef" is rejected and "abcdefg" goes on to
                        // the lookup. "/" is refused because Firestore treats it as a path
                        // separator in document(), so the name could not serve as a single
                        // document ID.
                        if (editable.toString().length() <= 6 || editable.toString().contains("/")) {
                            username.setError(getString(R.string.must_greater_than_six));
                            username.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0);
                            isUsernameExist = true;
                        } else {
                            if (DetectConnection.isNetworkStatusAvialable(RegisterActivity.this)) {
                                // Set before the asynchronous lookup so a button press in the
                                // meantime only asks the user to wait.
                                loading = true;
                                // Listens to users/<name>. The callback runs for the first
                                // snapshot and again whenever that document changes, so the icon
                                // and flag follow later writes too.
                                remoteDB.collection("users").document(editable.toString()).addSnapshotListener(new EventListener<DocumentSnapshot>() {
                                    @Override
                                    public void onEvent(DocumentSnapshot snapshot, FirebaseFirestoreException exception) {
                                        // The name counts as available only with a snapshot that
                                        // does not exist. A null snapshot, which comes with a
                                        // failed lookup, is treated like a taken name.
                                        if (snapshot != null && !snapshot.exists()) {
                                            username.setCompoundDrawables(null, null, null, null);
                                            username.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle, 0);
                                            isUsernameExist = false;
                                            loading = false;
                                        } else {
                                            username.setCompoundDrawables(null, null, null, null);
                                            loading = false;
                                            username.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0);
                                            isUsernameExist = true;
                                        }

                                    }
                                });
                            } else {
                                Toast.makeText(RegisterActivity.this, R.string.trouble_connection, Toast.LENGTH_SHORT).show();
                            }
                        }
                    };
                    handler.postDelayed(
                            workRunnable /*Runnable*/, 500 /*delay*/);
                }
            });

            bt_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (DetectConnection.isNetworkStatusAvialable(RegisterActivity.this)) {
                        // Checks run in this order: lookup finished, username, password match,
                        // school name, teacher name, link. The first failure shows its error and
                        // stops the chain.
                        if (!loading) {
                            // The length is checked again here because isUsernameExist is still
                            // false if no lookup has run yet.
                            if (username.getText().toString().length() <= 6 || isUsernameExist) {
                                username.setError(getString(R.string.must_greater_than_six)+getString(R.string.dan)+getString(R.string.unik)+"!");
                                username.setCompoundDrawables(null, null, null, null);
                                username.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0);
                                username.requestFocus();
                                username.clearFocus();
                            } else if (!isPasswordVerif) {
                                pass_verif.setError(getString(R.string.pass_not_match));
                                pass.setError(getString(R.string.pass_not_match));
                                pass.setCompoundDrawables(null, null, null, null);
                                pass_verif.setCompoundDrawables(null, null, null, null);
                                pass.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0);
                                pass_verif.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0);
                                pass.requestFocus();
                                pass.clearFocus();
                            } else if (nama_sek.getText().toString().trim().equals("")) {
                                nama_sek.setError(getString(R.string.school_name_required));
                                nama_sek.requestFocus();
                            } else if (nama_gur.getText().toString().trim().equals("")) {
                                nama_gur.setError(getString(R.string.teacher_name_required));
                                nama_gur.requestFocus();
                            } else if (link.getText().toString().trim().equals("")) {
                                link.setError(getString(R.string.url_required));
                                link.requestFocus();
                            } else {
                                progressDialogModel.showProgressDialog(RegisterActivity.this);
                                // Each code is the start of a fresh random UUID string. The first
                                // 8 characters of a UUID string are hex digits, so a 5-character
                                // code has 16^5 = 1,048,576 possible values and a 6-character code
                                // has 16,777,216.
                                String admin_code = UUID.randomUUID().toString().substring(0, 5);
                                String super_code = UUID.randomUUID().toString().substring(0, 6);
                                String guest_code = UUID.randomUUID().toString().substring(0, 6);

                                // The username is not passed into User, because it becomes the
                                // document ID below. Constructor order is admin code, encoded
                                // password, school, teacher, link, super code, guest code, and the
                                // last three text fields are trimmed.
                                user = new User(admin_code, setBase64(pass.getText().toString()), nama_sek.getText().toString().trim(), nama_gur.getText().toString().trim(), link.getText().toString().trim(), super_code, guest_code);

                                try {
                                    // set() replaces any document already under that ID. This
                                    // branch is reached only after the last lookup reported no
                                    // such document and the loading flag was cleared.
                                    remoteDB.collection("users").document(username.getText().toString()).set(user) .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            progressDialogModel.hideProgressDialog();
                                            Toast.makeText(RegisterActivity.this, "Registered", Toast.LENGTH_SHORT).show();
                                            // This activity is not finished, so it stays on the
                                            // back stack under the login screen.
                                            startActivity(new Intent(RegisterActivity.this, AdminLoginActivity.class));
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            progressDialogModel.hideProgressDialog();
                                            Toast.makeText(RegisterActivity.this, "failed to register, caused : "+e, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } catch (Exception e) {
                                    // This catch sees only exceptions thrown while starting the
                                    // write. Write failures reported by Firestore arrive through
                                    // onFailure instead.
                                    progressDialogModel.hideProgressDialog();
                                    Toast.makeText(RegisterActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // The progress dialog is hidden here before telling the user to wait
                            // for the username lookup to finish.
                            progressDialogModel.hideProgressDialog();
                            Toast.makeText(RegisterActivity.this, R.string.please_wait, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        progressDialogModel.hideProgressDialog();
                        Toast.makeText(RegisterActivity.this, R.string.connection_not_found, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // Each password watcher length-checks only its own field. Because the fields must also be
        // equal, a true flag still means both are longer than 6 characters.
        pass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // "secret1" has 7 characters and passes, while "secret" has 6 and fails. A failure
                // clears isPasswordVerif even if the other field holds the same text.
                if (s.toString().length() <= 6) {
                    pass.setError(getString(R.string.must_greater_than_six));
                    isPasswordVerif = false;
                    pass_verif.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0);
                    pass.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0);
                } else {
                    pass.setCompoundDrawables(null, null, null, null);

                    // "secret12" in both fields sets the flag true. Editing either field to
                    // "secret13" then sets it false.
                    if (pass.getText().toString().equals(pass_verif.getText().toString())) {
                        pass.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle, 0);
                        pass_verif.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle, 0);
                        isPasswordVerif = true;
                    } else {
                        isPasswordVerif = false;
                        pass_verif.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0);
                        pass.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0);
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Mirrors the pass watcher with the two fields swapped, so isPasswordVerif always reflects
        // whichever field was edited last.
        pass_verif.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() <= 6) {
                    pass_verif.setError(getString(R.string.must_greater_than_six));
                    isPasswordVerif = false;
                    pass_verif.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0);
                    pass.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0);
                } else {
                    pass_verif.setCompoundDrawables(null, null, null, null);

                    if (pass_verif.getText().toString().equals(pass.getText().toString())) {
                        pass_verif.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle, 0);
                        pass.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_circle, 0);
                        isPasswordVerif = true;
                    } else {
                        isPasswordVerif = false;
                        pass_verif.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0);
                        pass.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Returns null for null or empty input, and otherwise the Base64 of the string's bytes in the
     * platform default charset. Base64.DEFAULT wraps output at 76 characters and ends with a
     * newline, so "secret12" becomes "c2VjcmV0MTI=\n". The button only calls this with a password
     * longer than 6 characters.
     */
    public String setBase64(String value) {
        return TextUtils.isEmpty(value) ? null : Base64.encodeToString(value.getBytes(), Base64.DEFAULT);
    }
}
