package com.tortara.exambrowser;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;

// The admin login screen of the larger program: RegisterActivity opens it after registering.
@Keep
public class AdminLoginActivity extends AppCompatActivity {
}
