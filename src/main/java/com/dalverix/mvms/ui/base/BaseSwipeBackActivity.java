package com.dalverix.mvms.ui.base;

/**
 * Base of the account and about screens: a plain screen with the Up button in its toolbar that goes
 * back to the screen it came from.
 */
public abstract class BaseSwipeBackActivity extends BaseActivity {
}
