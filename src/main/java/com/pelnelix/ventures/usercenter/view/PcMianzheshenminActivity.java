package com.pelnelix.ventures.usercenter.view;

import com.pelnelix.ventures.base.TMActivity;

/**
 * The agreement / privacy document screen (extra "type": "b" user agreement, "1" privacy policy,
 * "about"). Only its class is here so far: the user-center part brings its page.
 */
public class PcMianzheshenminActivity extends TMActivity {
}
