/*
 * Shows a title-less dialog describing an available app version and, when its download button is
 * pressed, dismisses itself and opens the version's URL through a VIEW intent. The version data
 * arrives only through the one-argument constructor. onCreateView inflates the layout once and
 * caches it in rootView, and initView fills the description and wires the button to onClick.
 */
package com.lorrilio.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorrilio.bean.UpVersionResult;
import com.lorrilio.view.R;

/**
 * When the framework recreates this fragment through the no-argument constructor, update stays
 * null, and initView and onClick then skip all their version-specific work.
 */
@SuppressLint("ValidFragment")
public class CheckVersionDialog extends DialogFragment implements
	    View.OnClickListener {
    private View rootView;
    private UpVersionResult.Version update;
    private Button download_new_version;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
	// style 1: dialog without title
	setStyle(STYLE_NO_TITLE, R.style.up_dialog);
	return super.onCreateDialog(savedInstanceState);
    }

    public CheckVersionDialog() {
	super();
    }

    public CheckVersionDialog(UpVersionResult.Version update) {
	super();
	this.update = update;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	// A cached rootView is detached from its old parent before it is returned again, because a
	// view can have only one parent and re-adding an attached view throws IllegalStateException.
	if (rootView != null) {
	    ViewGroup parent = (ViewGroup) rootView.getParent();
	    if (parent != null) {
		parent.removeView(rootView);
	    }
	} else {
	    rootView = inflater.inflate(R.layout.dialog_update_found,
		    container, false);
	    initView(rootView);
	}
	return rootView;
    }

    private void initView(View rootView) {
	TextView desc = (TextView) rootView.findViewById(R.id.app_update_desc);
	if (update != null) {
	    if (TextUtils.isEmpty(update.ver_content)) {
		// Without ver_content only the version code is shown; otherwise the content follows on a
		// new line indented by two tabs.
		desc.setText("最新版本：" + update.ver_code);
	    } else {
		desc.setText("最新版本：" + update.ver_code + "\n\t\t"
			+ update.ver_content);
	    }
	}
	download_new_version = (Button) rootView
		.findViewById(R.id.download_new_version);
	download_new_version.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
	if (view.getId() == R.id.download_new_version) {
	    if (update != null) {
		// The dialog closes even when up_url is empty, in which case nothing is opened; the
		// state-loss variant avoids an exception if state was already saved.
		dismissAllowingStateLoss();
		if (!TextUtils.isEmpty(update.up_url)) {
		    Uri uri = Uri.parse(update.up_url);
		    Intent intent = new Intent("android.intent.action.VIEW",
			    uri);
		    startActivity(intent);
		}
	    }
	}
    }
}
