package com.tortara.exambrowser;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;

// The admin screen of the larger program: UpdateActivity opens it after saving the account.
@Keep
public class AdminActivity extends AppCompatActivity {
}
