/*
 * Lets a signed-in user edit their school name, teacher name, URL and, optionally, their password
 * in the Firestore "users" document. That document's id is the "username" entry from the "MyPref"
 * preferences. onCreate binds the views, then Load attaches a listener that fills the form from
 * that document. Two text watchers keep isPasswordVerif in step with the new-password fields. The
 * update button checks connectivity, the old password and the required fields in a fixed order,
 * then writes a partial update and opens AdminActivity. The shared dialog in progressDialogModel
 * is shown before each remote call and hidden in its callbacks.
 */
package com.tortara.exambrowser;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;

import java.util.HashMap;

@Keep
public class UpdateActivity extends AppCompatActivity {
	public EditText link,nama_sek,nama_gur,username,pass,pass_verif,pass_old;
	public TextView tv_ubah_pass;
	public CheckBox cb_ubah_pass;
	public Button bt_update;
	/**
	 * Set only by the two password watchers while the change-password box is ticked, and read by
	 * the update button; it reflects whichever of the two fields was edited last.
	 */
	public boolean isPasswordVerif=false;
	public FirebaseFirestore remoteDB;
	public SharedPreferences sp;
	public SharedPreferences.Editor spEditor;
	/**
	 * Encoded password from the latest snapshot; it stays null until a snapshot carrying the field
	 * arrives, and while null every old-password check fails.
	 */
	public String password;
	/**
	 * Attaches a live listener rather than a one-off read, so onEvent runs again whenever the
	 * document changes, including after this screen's own update, and refills the fields. The
	 * dialog is hidden on every event; later hides do nothing because the dialog reference has
	 * been cleared.
	 */
	private void Load() {
		progressDialogModel.showProgressDialog(UpdateActivity.this);
		remoteDB.collection("users")
				.document(sp.getString("username",""))
				.addSnapshotListener(new EventListener<DocumentSnapshot>() {
					@Override
					public void onEvent(DocumentSnapshot value, FirebaseFirestoreException error) {
						 // A missing document or a failed read leaves the form empty and password
						 // null.
						 if(value!=null && value.exists()){
							 username.setText(sp.getString("username",""));
							 nama_sek.setText(value.getString("schoolName"));
							 nama_gur.setText(value.getString("teacherName"));
							 password = value.getString("password");
							 link.setText(value.getString("url"));
						 }
						 progressDialogModel.hideProgressDialog();
					}
				});
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		// The "username" entry read from these preferences is the document id for both loading and
		// saving; an absent entry yields the empty string.
		sp=getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		spEditor=getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
		bt_update=findViewById(R.id.bt_update);
		username=findViewById(R.id.et_username);
		pass_old=findViewById(R.id.et_pass_old);
		pass=findViewById(R.id.et_pass);
		pass_verif=findViewById(R.id.et_pass_verif);
		nama_sek=findViewById(R.id.et_school_name);
		nama_gur=findViewById(R.id.et_nama_guru);
		link=findViewById(R.id.et_link);
		cb_ubah_pass=findViewById(R.id.cb_ubah_password);
		tv_ubah_pass=findViewById(R.id.tv_ubah_password);
		remoteDB = FirebaseFirestore.getInstance();
		// Enables the three password fields only while the box is ticked; the watchers and the
		// update button also branch on this box.
		cb_ubah_pass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean isCheck = cb_ubah_pass.isChecked();
				pass_verif.setEnabled(isCheck);
				pass_old.setEnabled(isCheck);
				pass.setEnabled(isCheck);
			}
		});
		// With no network the form is never loaded, so password stays null and any password change
		// is refused.
		if(DetectConnection.isNetworkStatusAvialable(this)){
			Load();
		}else Toast.makeText(this, R.string.connection_not_found, Toast.LENGTH_SHORT).show();
		pass.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Runs only while the box is ticked, so typing with it unticked leaves
				// isPasswordVerif at its last value.
				if(cb_ubah_pass.isChecked()){
					// passwords must be longer than six characters
					if(charSequence.toString().length() <= 6){
						// A six-character entry such as "abc123" lands here and clears the flag,
						// while "abc1234" goes on to the match check.
						pass.setError(getString(R.string.must_greater_than_six));
						isPasswordVerif=false;
						pass_verif.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_error,0);
						pass.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_error,0);
					}
					else{
						pass.setCompoundDrawables(null,null,null,null);
						// Compares the two fields directly: "secret12" in both marks both with
						// check icons and sets the flag, and any difference marks both with error
						// icons.
						if(pass.getText().toString().equals(pass_verif.getText().toString())){
							pass.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_check_circle,0);
							pass_verif.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_check_circle,0);
							isPasswordVerif=true;
						}
						else {
							isPasswordVerif=false;
							pass.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_error,0);
							pass_verif.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_error,0);
						}
					}
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		pass_verif.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				if(cb_ubah_pass.isChecked()){
					// Mirrors the pass watcher with the fields swapped, so editing either field
					// revalidates the pair. A match means equal text, so passing this length test
					// also means pass is longer than six characters.
					if(charSequence.toString().length() <= 6){
						pass_verif.setError(getString(R.string.must_greater_than_six));
						isPasswordVerif=false;
						pass_verif.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_error,0);
						pass.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_error,0);
					}
					else{
						pass_verif.setCompoundDrawables(null,null,null,null);
						if(pass_verif.getText().toString().equals(pass.getText().toString())){
							pass_verif.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_check_circle,0);
							pass.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_check_circle,0);
							isPasswordVerif=true;
						}
						else{
							isPasswordVerif=false;
							pass_verif.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_error,0);
							pass.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_error,0);
						}
					}
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
				
			}
		});
		
		bt_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			// Connectivity is checked on every tap, before any field is read.
			if(DetectConnection.isNetworkStatusAvialable(UpdateActivity.this)){
				// Without a password change only the three profile keys are sent, so the stored
				// password is left untouched.
				if(!cb_ubah_pass.isChecked()){
					// Fields are checked in the order school name, teacher name, URL; the first
					// empty one gets the error and focus, and nothing is sent. Whitespace-only
					// text counts as filled, since only equality with "" is tested.
					if(!nama_sek.getText().toString().equals("")){
						if(!nama_gur.getText().toString().equals("")){
							if(!link.getText().toString().equals("")){
								progressDialogModel.showProgressDialog(UpdateActivity.this);
								HashMap<String, Object> updateUsers=new HashMap<>();
								updateUsers.put("url", link.getText().toString());
								updateUsers.put("teacherName", nama_gur.getText().toString());
								updateUsers.put("schoolName", nama_sek.getText().toString());
								// update() changes only the listed keys; Firestore fails the call
								// if the document does not exist, which ends in onFailure.
								remoteDB.collection("users").document(sp.getString("username","")).update(updateUsers)
										.addOnSuccessListener(new OnSuccessListener<Void>() {
											@Override
											public void onSuccess(Void aVoid) {
												// Resets and disables the password fields, but
												// leaves the box as it is, before opening
												// AdminActivity; this activity is not finished.
												progressDialogModel.hideProgressDialog();
												Toast.makeText(UpdateActivity.this, R.string.success, Toast.LENGTH_LONG).show();
												pass_old.setText("");
												pass.setText("");
												pass_verif.setText("");
												pass.setError(null);
												pass_verif.setError(null);
												pass_verif.setEnabled(false);
												pass_old.setEnabled(false);
												pass.setEnabled(false);
												startActivity(new Intent(UpdateActivity.this, AdminActivity.class));
											}
										}).addOnFailureListener(new OnFailureListener() {
											@Override
											public void onFailure(Exception e) {
												progressDialogModel.hideProgressDialog();
												Toast.makeText(UpdateActivity.this, getString(R.string.failed), Toast.LENGTH_SHORT).show();
											}
										});
							} else {
								link.setError(getString(R.string.url_required));
								link.requestFocus();
							}
						} else {
							nama_gur.setError(getString(R.string.teacher_name_required));
							nama_gur.requestFocus();
						}
					} else {
						nama_sek.setError(getString(R.string.school_name_required));
						nama_sek.requestFocus();
					}
				} else {
					// The typed old password is encoded the same way as the stored value and
					// compared with the snapshot value; an empty entry encodes to null and so
					// never matches.
					if(password==null || !password.equals(setBase64(pass_old.getText().toString()))){
						pass_old.setError(getString(R.string.password_invalid_database));
						pass_old.requestFocus();
					}
					else if(isPasswordVerif){
						if(!nama_sek.getText().toString().equals("")){
							if(!nama_gur.getText().toString().equals("")){
								if(!link.getText().toString().equals("")){
									progressDialogModel.showProgressDialog(UpdateActivity.this);
									HashMap<String, Object> wrapper = new HashMap<>();
									// The value comes from pass_verif; a set flag means the last
									// watcher run found both fields equal.
									wrapper.put("password",setBase64(pass_verif.getText().toString()));
									wrapper.put("url", link.getText().toString());
									wrapper.put("teacherName", nama_gur.getText().toString());
									wrapper.put("schoolName", nama_sek.getText().toString());
									remoteDB.collection("users").document(sp.getString("username","")).update(wrapper)
											.addOnSuccessListener(new OnSuccessListener<Void>() {
												@Override
												public void onSuccess(Void aVoid) {
													progressDialogModel.hideProgressDialog();
													Toast.makeText(UpdateActivity.this, R.string.success, Toast.LENGTH_LONG).show();
													pass_old.setText("");
													pass.setText("");
													pass_verif.setText("");
													pass.setError(null);
													pass_verif.setError(null);
													pass_verif.setEnabled(false);
													pass_old.setEnabled(false);
													pass.setEnabled(false);
													startActivity(new Intent(UpdateActivity.this, AdminActivity.class));
												}
											}).addOnFailureListener(new OnFailureListener() {
										@Override
										public void onFailure(Exception e) {
											progressDialogModel.hideProgressDialog();
											Toast.makeText(UpdateActivity.this, getString(R.string.failed), Toast.LENGTH_SHORT).show();
										}
									});
								}
								else {
									link.setError(getString(R.string.url_required));
									link.requestFocus();
								}
							}
							else {
								nama_gur.setError(getString(R.string.teacher_name_required));
								nama_gur.requestFocus();
							}
						}
						else {
							nama_sek.setError(getString(R.string.school_name_required));
							nama_sek.requestFocus();
						}
					}
					else{
						// Reached whenever the flag is false, whether from a short entry or a
						// mismatch, so both fields get the mismatch error.
						pass_verif.setError(getString(R.string.pass_not_match));
						pass.setError(getString(R.string.pass_not_match));
						pass.setCompoundDrawables(null,null,null,null);
						pass_verif.setCompoundDrawables(null,null,null,null);
						pass.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_error,0);
						pass_verif.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_error,0);
						pass_verif.requestFocus();
					}
				}
			}
			else{
				// No dialog is opened on this path, so this hide only closes one still left open
				// by Load.
				progressDialogModel.hideProgressDialog();
				Toast.makeText(UpdateActivity.this, getString(R.string.connection_not_found), Toast.LENGTH_SHORT).show();
			}
			}
		});
	}

	// encodes a password the way it is stored in the remote database
	public String setBase64(String en) {
		// Returns null for null or empty input. Otherwise it encodes the bytes from the default
		// charset with Base64.DEFAULT, which appends a line break, so "abc" gives "YWJj" followed
		// by a newline.
		return TextUtils.isEmpty(en)?null: Base64.encodeToString(en.getBytes(),Base64.DEFAULT);
	}
}
