package com.wellaren.activity.forum;

import android.app.Activity;

/** A screen of the larger program that this module only opens: it shows its title. */
public class ForumPeopleActivity extends Activity {
}
