/*
 * Declares an activity with no behaviour beyond SherlockActivity's own.
 */
package com.meldanix.pdfbuilder.tools;

import com.actionbarsherlock.app.SherlockActivity;

public class ShowPageActivity extends SherlockActivity {
}
